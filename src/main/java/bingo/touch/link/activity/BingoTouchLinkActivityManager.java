/*
 * Tracks the running task-affinity activities and picks which of the three slot classes the next
 * launch should use. getIdleActivityClass first returns the class of an instance whose id matches,
 * then the first class with no running instance. When all three classes are taken, it
 * force-releases the oldest registered instance and returns that instance's class. Activities add
 * themselves through onActivityCreate and leave through releaseActivity, and all three methods are
 * synchronized on the single instance.
 */
package bingo.touch.link.activity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BingoTouchLinkActivityManager
{
    protected final static Class[] classGroup = {
            BingoTouchLinkActivity_N1.class,
            BingoTouchLinkActivity_N2.class,
            BingoTouchLinkActivity_N3.class,
    };

    /**
     * Kept in registration order, so index 0 is the oldest instance still running.
     */
    protected List<BingoTouchLinkActivityForTaskAffinity> runningActivityList = new ArrayList<>();

    protected static BingoTouchLinkActivityManager instance;
    public static BingoTouchLinkActivityManager getInstance()
    {
        // Created lazily on the first call and then kept in the static field.
        if (instance == null)
            instance = new BingoTouchLinkActivityManager();
        return instance;
    }

    public synchronized Class getIdleActivityClass(String taskAffinityId)
    {
        //去寻找是否与参数一样的task
        if(!TextUtils.isEmpty(taskAffinityId))
        {
            for (BingoTouchLinkActivityForTaskAffinity o : runningActivityList)
            {
                if (taskAffinityId.equals(o.getTaskAffinityId()))
                    return o.getClass();
            }
        }

        //去寻找哪一个资源对应的Activity没有创建
        Class toLaunch = null;

        // Copy of the slots; each running instance removes the one slot class it is an instance
        // of, leaving the free ones in declared order. Example: with N1 and N3 running, [N2] is
        // left and N2 is returned.
        List<Class> tempClassGroupList = new ArrayList<>(Arrays.asList(classGroup));
        for (BingoTouchLinkActivityForTaskAffinity o : runningActivityList)
        {
            for(Iterator<Class> iterator = tempClassGroupList.iterator(); iterator.hasNext(); )
            {
                Class clazz = iterator.next();
                if(clazz.isInstance(o))
                {
                    iterator.remove();
                    break;
                }
            }
        }

        // All three slots are in use, so the oldest instance is finished and its class is handed
        // out again.
        if (tempClassGroupList.isEmpty())//都已经有了，就释放掉第一个
        {
            BingoTouchLinkActivityForTaskAffinity activity = runningActivityList.get(0);
            releaseActivity(activity);
            toLaunch = activity.getClass();
        }
        else
            toLaunch = tempClassGroupList.get(0);
        return toLaunch;
    }

    public synchronized void onActivityCreate(BingoTouchLinkActivityForTaskAffinity activity)
    {
        runningActivityList.add(activity);
    }

    public synchronized void releaseActivity(BingoTouchLinkActivityForTaskAffinity activity2Release)
    {
        // Compares by identity; an activity not in the list, such as one already removed by
        // finish(), is ignored.
        for(Iterator<BingoTouchLinkActivityForTaskAffinity> iterator = runningActivityList.iterator(); iterator.hasNext(); )
        {
            BingoTouchLinkActivityForTaskAffinity activity = iterator.next();
            if(activity2Release == activity) {
                // An activity that is already finishing is only unregistered, so finish() is not
                // called a second time; so is one already destroyed, whose finish() would end the
                // instance recreated in its place.
                if (!activity2Release.isFinishing() && !activity2Release.isDestroyed())
                    activity2Release.forceRelease();
                iterator.remove();
                break;
            }
        }
    }
}
