/*
 * Pairs one HTTP request with its response, each an immutable value made by its own builder. The
 * builders turn null inputs into empty strings. Their build methods return null when the request
 * or status line is empty, so either half of a log may be null. The response builder derives the
 * numeric status code from the status line during build, and leaves it null when the line has no
 * parsable code.
 */
package com.cylenia.android.pingdomapp.model;

import org.apache.commons.lang3.StringUtils;

public class CommunicationLog {

  /**
   * Either field may be null, since the constructor stores whatever it receives, including a null
   * from a rejected builder.
   */
  Request request;
  Response response;

  public CommunicationLog(Request _request, Response _response) {
    this.request = _request;
    this.response = _response;
  }



  public Request getRequest() {
    return request;
  }

  public Response getResponse() {
    return response;
  }



  public static class Request {

    private final String requestLine;
    private final String host;
    private final String userAgent;

    private Request(Builder builder) {
      this.requestLine = builder.requestLine;
      this.host = builder.host;
      this.userAgent = builder.userAgent;

    }

    public String getRequestLine() {
      return requestLine;
    }

    public String getHost() {
      return host;
    }

    public String getUserAgent() {
      return userAgent;
    }

    public static class Builder {
      /**
       * Fields start empty rather than null, so the length check in build never meets null.
       */
      private String requestLine = "";
      private String host = "";
      private String userAgent = "";

      public Builder requestLine(String value) {
        this.requestLine = StringUtils.defaultString(value, "");
        return this;
      }

      public Builder host(String value) {
        this.host = StringUtils.defaultString(value, "");
        return this;
      }

      public Builder userAgent(String value) {
        this.userAgent = StringUtils.defaultString(value, "");
        return this;
      }


      public Request build() {
        // A request without a request line counts as absent and yields null instead of an object.
        if (requestLine.length() > 0) {
          return new Request(this);
        } else {
          return null;
        }
      }

    }


  }





  public static class Response {

    private final String responseLine;
    private final Integer responseCode;
    private final String responseContent;
    private final String cacheControl;
    private final String pragma;
    private final String contentType;

    private Response(Builder builder) {
      this.responseLine = builder.responseLine;
      this.responseCode = builder.responseCode;
      this.responseContent = builder.responseContent;
      this.cacheControl = builder.cacheControl;
      this.pragma = builder.pragma;
      this.contentType = builder.contentType;

    }


    public String getResponseLine() {
      return responseLine;
    }

    public Integer getResponseCode() {
      return responseCode;
    }

    public String getResponseContent() {
      return responseContent;
    }

    public String getCacheControl() {
      return cacheControl;
    }

    public String getPragma() {
      return pragma;
    }

    public String getContentType() {
      return contentType;
    }


    public static class Builder {
      private String responseLine = "";
      /**
       * No setter exists for the code. It is filled only by extractResponseCode during build. It
       * stays null when the line has fewer than two tokens or a non-numeric second token.
       */
      private Integer responseCode = null;
      private String responseContent = "";
      private String cacheControl = "";
      private String pragma = "";
      private String contentType = "";

      public Builder responseLine(String value) {
        this.responseLine = StringUtils.defaultString(value, "");
        return this;
      }

      public Builder responseContent(String value) {
        this.responseContent = StringUtils.defaultString(value, "");
        return this;
      }

      public Builder cacheControl(String value) {
        this.cacheControl = StringUtils.defaultString(value, "");
        return this;
      }

      public Builder pragma(String value) {
        this.pragma = StringUtils.defaultString(value, "");
        return this;
      }

      public Builder contentType(String value) {
        this.contentType = StringUtils.defaultString(value, "");
        return this;
      }

      // Takes the status code from a status line such as "HTTP/1.1 200 OK" (the reason phrase may be missing)
      private void extractResponseCode() {
        if (this.responseLine != null && this.responseLine.length() > 0) {

          // Trimming first keeps the code at index 1. Without it, a leading space would make the
          // first token empty: " HTTP/1.1 200" would split into "", "HTTP/1.1" and "200".
          String[] components = this.responseLine.trim().split("\\s+");
          if (components.length >= 2) {
            try {
              // "HTTP/1.1 404 Not Found" gives the tokens "HTTP/1.1", "404", "Not" and "Found", so
              // the code is 404. "HTTP/1.1 OK" throws here instead; the stack trace is printed and
              // the code stays null.
              this.responseCode = Integer.parseInt(components[1]);
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }

          }
        }
      }


      public Response build() {
        if (responseLine.length() > 0) {
          // The code must be parsed before the constructor copies the builder's fields, or the
          // response would keep a null code.
          extractResponseCode();
          return new Response(this);
        } else {
          return null;
        }
      }
    }


  }

}
