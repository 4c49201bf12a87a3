/*
 * Immutable record of one task, built through its Builder. The Builder returns null instead of a
 * Task when no analyzer ID was given. OutageTimeline uses that analyzer ID as the key for looking
 * up a probe name. Getters expose the stored values unchanged. getDuration derives an elapsed time
 * from the start and end times, or from the start time and the current clock while no end time is
 * set. It returns null when neither case applies.
 */
package com.cylenia.android.pingdomapp.model;

public class Task {

    /**
     * Prefix that toString puts in front of its output.
     */
    private static final String TAG = Task.class.getSimpleName();

    /**
     * Non-null on every Task, because the private constructor is reached only through build(),
     * which checks this field first.
     */
    private final Long analyzerID;
    private final Long taskPK;
    /**
     * getDuration compares these times with System.currentTimeMillis()/1000, so it treats them as
     * whole seconds.
     */
    private final Long startTime;
    private final Long endTime;
    private final Long timestamp;
    private final String hostname;
    private final String ip;
    private final Long responseTime;
    private final Long resolveTime;
    private final Long tracerouteTime;
    private final Traceroute traceroute;
    private final CommunicationLog communicationLog;

    /**
     * The constructor copies values without checking them. The only check, on analyzerID, lives in
     * build().
     */
    private Task(Builder builder){
        this.analyzerID = builder.analyzerID;
        this.taskPK = builder.taskPK;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.timestamp = builder.timestamp;
        this.hostname = builder.hostname;
        this.ip = builder.ip;
        this.responseTime = builder.responseTime;
        this.resolveTime = builder.resolveTime;
        this.tracerouteTime = builder.tracerouteTime;
        this.traceroute = builder.traceroute;
        this.communicationLog = builder.communicationLog;
    }

    public Long getAnalyzerID() {
        return analyzerID;
    }

    public Long getTaskPK() {
        return taskPK;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getHostname() {
        return hostname;
    }

    public String getIp() {
        return ip;
    }

    public Long getResponseTime() {
        return responseTime;
    }

    public Long getResolveTime() {
        return resolveTime;
    }

    public Long getTracerouteTime() {
        return tracerouteTime;
    }

    public Traceroute getTraceroute() {
        return traceroute;
    }

    public CommunicationLog getCommunicationLog() {
        return communicationLog;
    }

    @Override
    public String toString(){
        // The output leaves out hostname, ip, start and end times, the traceroute and the
        // communication log.
        String str = TAG + " ";
        str += "analyzerID:" + analyzerID;
        str += " taskPK:" + taskPK;
        str += " timestamp:" + timestamp;
        str += " responseTime:" + responseTime;
        str += " resolveTime:" + resolveTime;
        str += " tracerouteTime:" + tracerouteTime;
        return str;
    }

    /**
     * Every setter stores its value and returns the builder for chaining. Unset fields stay null
     * on the built Task.
     */
    public static class Builder {
        private Long analyzerID;
        private Long taskPK;
        private Long startTime;
        private Long endTime;
        private Long timestamp;
        private String hostname;
        private String ip;
        private Long responseTime;
        private Long resolveTime;
        private Long tracerouteTime;
        private Traceroute traceroute;
        private CommunicationLog communicationLog;

        public Builder(){ }

        public Builder analyzerID(Long analyzerID){
            this.analyzerID = analyzerID;
            return this;
        }
        public Builder taskPK(Long taskPK){
            this.taskPK = taskPK;
            return this;
        }
        public Builder startTime(Long startTime){
            this.startTime = startTime;
            return this;
        }
        public Builder endTime(Long endTime){
            this.endTime = endTime;
            return this;
        }
        public Builder timestamp(Long timestamp){
            this.timestamp = timestamp;
            return this;
        }
        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }
        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }
        public Builder responseTime(Long responseTime){
            this.responseTime = responseTime;
            return this;
        }
        public Builder resolveTime(Long resolveTime){
            this.resolveTime = resolveTime;
            return this;
        }
        public Builder tracerouteTime(Long tracerouteTime){
            this.tracerouteTime = tracerouteTime;
            return this;
        }
        public Builder traceroute(Traceroute traceroute) {
            this.traceroute = traceroute;
            return this;
        }
        public Builder communicationLog(CommunicationLog communicationLog) {
            this.communicationLog = communicationLog;
            return this;
        }

        /**
         * Returns null rather than throwing. For example, new Builder().taskPK(3L).build() gives
         * null because analyzerID is unset.
         */
        public Task build(){
            Task task = null;

            // a task without an analyzer ID is not built
            if(this.analyzerID != null ){
                task = new Task(this);
            }

            return task;
        }
    }

    public Long getDuration(){
        // Integer division turns milliseconds into whole seconds, so 5999 ms becomes 5.
        Long nowTime = System.currentTimeMillis() / 1000;

        Long duration = null;
        // The comparison is strict. Start 100 and end 160 give 60, but start 100 and end 100 give
        // null, not 0.
        if (endTime != null && startTime != null && endTime > startTime){
            duration = endTime - startTime;
        } else if (endTime == null && startTime != null && nowTime > startTime){
            // no end time yet: measure the duration up to the current time
            duration = nowTime - startTime;
        }

        // Null when startTime is missing, when endTime is at or before startTime, or when there is
        // no end and startTime is not before the current second.
        return duration;
    }
}
