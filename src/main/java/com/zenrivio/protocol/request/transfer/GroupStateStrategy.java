/*
 * Tracks the state of each item in a group, with one concurrent map per item state keyed by item
 * id, and folds those maps into one group state. insertOrupdate and the cancel, succeed and retry
 * methods move ids between maps, and each keeps an id in at most one map. updateState compares map
 * sizes with totalCount to pick the group result, so totalCount must be set first: with zero,
 * every group reads as succeeded. Only insertOrupdate and groupCancel are synchronized; the other
 * methods rely on the concurrent maps alone.
 */
package com.zenrivio.protocol.request.transfer;

import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupStateStrategy
{
    /**
     * Number of items the group expects; updateState measures the maps against it, and itemCancel
     * lowers it when an item is dropped outright.
     */
    private long totalCount;

    /**
     * The five maps hold disjoint ids, and each value always equals its map's own state, so only
     * keys and sizes matter.
     */
    private Map<String, TaskEnum> waitingMap;

    private Map<String, TaskEnum> runningMap;

    private Map<String, TaskEnum> cancelMap;

    private Map<String, TaskEnum> failedMap;

    private Map<String, TaskEnum> succeedMap;

    /**
     * Last group-level state set by insertOrupdate, updateState or groupCancel; it starts as
     * waiting.
     */
    private TaskEnum taskState;

    public GroupStateStrategy()
    {
        this.waitingMap = new ConcurrentHashMap<String, TaskEnum>();
        this.runningMap = new ConcurrentHashMap<String, TaskEnum>();
        this.cancelMap = new ConcurrentHashMap<String, TaskEnum>();
        this.failedMap = new ConcurrentHashMap<String, TaskEnum>();
        this.succeedMap = new ConcurrentHashMap<String, TaskEnum>();

        this.taskState = TaskEnum.waiting;
    }

    public long getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }

    public int getSucceedCount()
    {
        return this.succeedMap.size();
    }

    public TaskEnum getTaskState()
    {
        return this.taskState;
    }

    /**
     * Stops at the first map that held the id, which is enough because an id lives in at most one
     * map; an unknown id changes nothing.
     */
    private void removeIDFromMaps(String id)
    {
        if (runningMap.remove(id) != null)
            return;

        if (waitingMap.remove(id) != null)
            return;

        if (cancelMap.remove(id) != null)
            return;

        if (failedMap.remove(id) != null)
            return;

        succeedMap.remove(id);
    }

    /**
     * Returns failed for a null id or state without touching any map. With refresh false, the
     * given state is returned and taskState is left as it was, so updateState must run later to
     * fold the change in.
     */
    public synchronized TaskEnum insertOrupdate(String id, TaskEnum state, boolean refresh)
    {
        if (state == null || id == null)
        {
            return TaskEnum.failed;
        }
        // A running state, or an id already in runningMap, only marks the whole group running and
        // returns; no map is changed here.
        if (this.runningMap.containsKey(id) || state == TaskEnum.running)
        {
            taskState = TaskEnum.running;
            return taskState;
        }

        // Clearing the id from its old map first keeps an item moving from waiting to failed from
        // being counted twice; a pause state matches no case, so that id is only removed.
        removeIDFromMaps(id);
        switch (state)
        {
        case waiting:
        {
            waitingMap.put(id, TaskEnum.waiting);
        }
            break;
        case running:
        {
            runningMap.put(id, TaskEnum.running);
        }
            break;
        case cancel:
        {
            cancelMap.put(id, TaskEnum.cancel);
        }
            break;
        case failed:
        {
            failedMap.put(id, TaskEnum.failed);
        }
            break;
        case succeed:
        {
            succeedMap.put(id, TaskEnum.succeed);
        }
            break;
        }

        if (refresh)
        {
            return updateState();
        }

        return state;
    }

    /**
     * The order of checks decides overlaps. For example, with totalCount 3: succeed 2 plus cancel
     * 1 gives cancel; succeed 1, cancel 1 and failed 1 gives failed; succeed 1 plus failed 1
     * matches nothing and returns running while keeping the recorded taskState.
     */
    public TaskEnum updateState()
    {
        if (succeedMap.size() >= totalCount)
        {
            // 全部成功
            taskState = TaskEnum.succeed;
        }
        else if (runningMap.size() > 0)
        {
            // 运行中
            taskState = TaskEnum.running;
        }
        else if (waitingMap.size() >= totalCount)
        {
            // 全部等待
            taskState = TaskEnum.waiting;
        }
        else if (cancelMap.size() + succeedMap.size() >= totalCount)
        {
            // 全部成功或者被取消
            taskState = TaskEnum.cancel;
        }
        else if (cancelMap.size() + failedMap.size() + succeedMap.size() >= totalCount)
        {
            // 全部成功或者被取消或者失败
            taskState = TaskEnum.failed;
        }
        else
        {
            // 运行中，不改变已记录的状态
            return TaskEnum.running;
        }

        return taskState;
    }

    /**
     * 
     * @param isWaitingAndRunning
     *            是否只取消等待和运行中的项
     * @return
     */
    public synchronized TaskEnum groupCancel(boolean isWaitingAndRunning)
    {
        // With true, every waiting and running id moves to cancelMap before recomputing; succeeded
        // and failed ids stay where they are.
        if (isWaitingAndRunning)
        {
            for (String s : waitingMap.keySet())
            {
                cancelMap.put(s, TaskEnum.cancel);
            }
            waitingMap.clear();

            for (String s : runningMap.keySet())
            {
                cancelMap.put(s, TaskEnum.cancel);
            }
            runningMap.clear();

            return updateState();
        }
        else
        {
            // With false, the whole group is forgotten: totalCount becomes zero and all maps
            // empty, so a later updateState reports succeed unless totalCount is set again.
            totalCount = 0;
            waitingMap.clear();
            runningMap.clear();
            cancelMap.clear();
            failedMap.clear();
            succeedMap.clear();
            taskState = TaskEnum.cancel;

            return TaskEnum.cancel;
        }
    }

    /**
     * 
     * @param isWaitingAndRunning
     *            是否只取消等待和运行中的项
     * @return
     */
    public TaskEnum itemCancel(String id, boolean isWaitingAndRunning)
    {
        // With true, only a waiting or running id becomes cancelled, so finished items keep their
        // result. With false, the id leaves whichever map holds it and totalCount falls by one,
        // for example from 3 to 2.
        if (isWaitingAndRunning)
        {
            if (waitingMap.remove(id) != null)
            {
                cancelMap.put(id, TaskEnum.cancel);
            }

            if (runningMap.remove(id) != null)
            {
                cancelMap.put(id, TaskEnum.cancel);
            }
        }
        else
        {
            removeIDFromMaps(id);

            totalCount--;
        }

        return updateState();
    }

    /**
     * Moves each running and waiting id to succeedMap; removing keys while iterating is allowed on
     * ConcurrentHashMap. taskState is not recomputed, so call updateState afterwards.
     */
    public void updateAllToSucceed()
    {
        for (String s : runningMap.keySet())
        {
            if (runningMap.remove(s) != null)
            {
                succeedMap.put(s, TaskEnum.succeed);
            }
        }

        for (String s : waitingMap.keySet())
        {
            if (waitingMap.remove(s) != null)
            {
                succeedMap.put(s, TaskEnum.succeed);
            }
        }
    }

    /**
     * Only an id that is currently failed goes back to waiting; taskState is not recomputed here.
     */
    public void retryFailedToWaiting(String id)
    {
        if (failedMap.remove(id) != null)
        {
            waitingMap.put(id, TaskEnum.waiting);
        }
    }
}
