package com.cylenia.android.pingdomapp.testhost;

import com.cylenia.stub.server.CyleniaApiServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the API server stand-in (stubs/server) in the test's process for one test:
 * {@code @Rule public ApiServerRule api = new ApiServerRule();} then {@code api.start(json)}; it stops after the test.
 */
public class ApiServerRule extends ExternalResource {

    /**
     * Null before start and after each test.
     */
    private CyleniaApiServer server;

    /** Starts the server with the given data (the JSON of the data file, see README). */
    public CyleniaApiServer start(String json) {
        // A second start replaces this reference without stopping the running server, so stop the
        // running one first, as GcmBroadcastReceiverTest does.
        server = new CyleniaApiServer(json);
        try {
            server.start();
        } catch (Exception e) {
            // Rethrown unchecked, keeping the cause, so tests need not declare the exception.
            throw new IllegalStateException("API stand-in did not start on 127.0.0.1:443", e);
        }
        return server;
    }

    /** Starts the server with a data file, e.g. stubs/server/sample-data.json. */
    public CyleniaApiServer startWithFile(String file) throws java.io.IOException {
        return start(CyleniaApiServer.load(file));
    }

    public CyleniaApiServer server() {
        return server;
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
