/*
 * Converts task states between TaskEnum values and the int codes in TaskStateCode, with one switch
 * per direction, so a state can travel as a number and come back as an enum.
 */
package com.zenrivio.protocol.taskenum;

public class LinkTaskCodeWithEnum
{
    /**
     * The case labels compile because the TaskStateCode fields are constant ints. Any code outside
     * 0 to 5, such as 7 or -1, keeps the waiting default.
     */
    public static TaskEnum taskCode2Enum(int taskCode)
    {
        TaskEnum taskState = TaskEnum.waiting;
        switch (taskCode)
        {
        case TaskStateCode.waiting:
        {
            taskState = TaskEnum.waiting;
        }
            break;
        case TaskStateCode.running:
        {
            taskState = TaskEnum.running;
        }
            break;
        case TaskStateCode.pause:
        {
            taskState = TaskEnum.pause;
        }
            break;
        case TaskStateCode.failed:
        {
            taskState = TaskEnum.failed;
        }
            break;
        case TaskStateCode.cancel:
        {
            taskState = TaskEnum.cancel;
        }
            break;
        case TaskStateCode.succeed:
        {
            taskState = TaskEnum.succeed;
        }
            break;
        }

        return taskState;
    }

    /**
     * Each of the six TaskEnum values has its own case; a null argument throws
     * NullPointerException at the switch.
     */
    public static int taskEnum2Code(TaskEnum taskState)
    {
        int taskCode = TaskStateCode.waiting;
        switch (taskState)
        {
        case waiting:
        {
            taskCode = TaskStateCode.waiting;
        }
            break;
        case running:
        {
            taskCode = TaskStateCode.running;
        }
            break;
        case pause:
        {
            taskCode = TaskStateCode.pause;
        }
            break;
        case failed:
        {
            taskCode = TaskStateCode.failed;
        }
            break;
        case cancel:
        {
            taskCode = TaskStateCode.cancel;
        }
            break;
        case succeed:
        {
            taskCode = TaskStateCode.succeed;
        }
            break;
        }

        return taskCode;
    }
}
