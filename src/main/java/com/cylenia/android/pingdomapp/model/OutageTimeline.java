/*
 * Bundles three check results with an analysis result and turns probe IDs into display names
 * through a map supplied by the caller. Both getProbeName overloads use the same map: a
 * CheckResult is looked up by its probe ID and a Task by its analyzer ID, so both kinds of ID must
 * be keys in that one table. The first and second location names read tasks 0 and 1 of the
 * analysis result. Each is guarded by hasMoreTasksThan and falls back to an empty string when that
 * task is absent.
 */
package com.cylenia.android.pingdomapp.model;

import java.util.HashMap;

public class OutageTimeline {
    private static final String TAG = OutageTimeline.class.getSimpleName();
    HashMap<Long, String> probeIDToNameTable;
    CheckResult detectedDown;
    CheckResult confirmedDown;
    CheckResult detectedUp;
    AnalysisResult analysisResult;

    public OutageTimeline(HashMap<Long, String> probeIDToNameTable, CheckResult detectedDown, CheckResult confirmedDown, CheckResult detectedUp, AnalysisResult analysisResult){
        this.probeIDToNameTable = probeIDToNameTable;
        this.detectedDown = detectedDown;
        this.confirmedDown = confirmedDown;
        this.detectedUp = detectedUp;
        this.analysisResult = analysisResult;
    }

    public String getProbeName(CheckResult checkResult){
        // HashMap.get returns null when the probe ID has no entry, so callers can receive null
        // here.
        return probeIDToNameTable.get(checkResult.getProbeID());
    }
    public String getProbeName(Task task){
        // A task's analyzer ID is the lookup key here, which assumes analyzers and probes share
        // one ID space in the table.
        return probeIDToNameTable.get(task.getAnalyzerID());
    }

    public String getFirstProbeLocationName(){
        if (hasMoreTasksThan(0)){
            return getProbeName(analysisResult.getTasks().get(0));
        }
        else return "";
    }
    public String getSecondProbeLocationName(){
        if (hasMoreTasksThan(1)){
            return getProbeName(analysisResult.getTasks().get(1));
        }
        else return "";
    }

    /**
     * True only when the list has at least x+1 entries. For example, x=1 needs two tasks. A null
     * analysis result or a null task list counts as having no tasks.
     */
    private boolean hasMoreTasksThan(int x) {
        return analysisResult != null && analysisResult.getTasks() != null && analysisResult.getTasks().size() > x;
    }

    @Override
    public String toString() {
        // The probe name table is left out of this text.
        String str = TAG + " ";
        str += "detectedDown:" + detectedDown + "\n";
        str += " confirmedDown:" + confirmedDown + "\n";
        str += " detectedUp:" + detectedUp + "\n";
        str += " analysisResult:" + analysisResult + "\n";
        return str;
    }

    public CheckResult getDetectedDown() {
        return detectedDown;
    }

    public CheckResult getConfirmedDown() {
        return confirmedDown;
    }

    public CheckResult getDetectedUp() {
        return detectedUp;
    }

    public AnalysisResult getAnalysisResult() {
        return analysisResult;
    }
}
