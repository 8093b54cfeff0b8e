// Stand-in for the Aliyun log service producer (a service, not rebuilt): keeps its settings.
package com.aliyun.sls.android.producer;

public class LogProducerConfig {
    final String endpoint;
    final String project;
    final String logStore;
    String accessKeyId;
    String accessKeySecret;
    String securityToken;
    String topic;

    public LogProducerConfig(String endpoint, String project, String logStore, String accessKeyId,
                             String accessKeySecret, String securityToken) throws LogProducerException {
        if (endpoint == null || project == null || logStore == null) {
            throw new LogProducerException("endpoint, project and log store are required");
        }
        this.endpoint = endpoint;
        this.project = project;
        this.logStore = logStore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * This and the batching and persistence setters below keep nothing, while the real config
     * applies them to tagging, batching and on-disk buffering.
     */
    public void addTag(String key, String value) {
    }

    public void setPacketLogBytes(int bytes) {
    }

    public void setPacketLogCount(int count) {
    }

    public void setPacketTimeout(int millis) {
    }

    public void setMaxBufferLimit(int bytes) {
    }

    public void setSendThreadCount(int count) {
    }

    public void setPersistent(int on) {
    }

    public void setPersistentFilePath(String path) {
    }

    public void setPersistentForceFlush(int on) {
    }

    public void setPersistentMaxFileCount(int count) {
    }

    public void setPersistentMaxFileSize(int bytes) {
    }

    public void setPersistentMaxLogCount(int count) {
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }
}
