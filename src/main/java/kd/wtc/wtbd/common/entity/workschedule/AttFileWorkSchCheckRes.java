/*
 * Carries the outcome of a check on generated work schedules as a success flag and a list of
 * messages, each set and read through its own accessor. The class computes nothing itself.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.List;

/**
 * 计划排班生成情况的校验结果：没有消息即通过。
 */
public class AttFileWorkSchCheckRes {
    private boolean success;
    private List<String> messages;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
