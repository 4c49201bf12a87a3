/*
 * Holds the result of one analysis as read from JSON. The @SerializedName keys tell Gson which
 * JSON fields fill timeTriggered and tasks, and the class itself offers only getters.
 */
package com.cylenia.android.pingdomapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnalysisResult {

  private static final String TAG = AnalysisResult.class.getSimpleName();

  @SerializedName("time_triggered")
  private Long timeTriggered;

  @SerializedName("tasks")
  private List<Task> tasks;

  public Long getTimeTriggered() {
    return timeTriggered;
  }

  public List<Task> getTasks() {
    return tasks;
  }

  @Override
  public String toString() {
    String string = TAG;
    string += " timeTriggered:" + timeTriggered;
    // Each task follows this header on its own line.
    string += " tasks:\n";
    for (Task task : tasks) {
      string += task + "\n";
    }
    return string;
  }
}
