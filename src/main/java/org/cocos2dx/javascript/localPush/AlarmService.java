/*
 * Service started by the alarm's PendingIntent. It reads the serialized notification from the
 * KEY_NOTIFY extra, rebuilds it with NotifyObject.from and passes it to
 * NotificationUtil.notifyByAlarmByReceiver.
 */
package org.cocos2dx.javascript.localPush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //获取传输的数据
        String key = intent == null ? null : intent.getStringExtra("KEY_NOTIFY");
        Log.e("AlarmService", "AlarmService"+key);
        // A null intent or a blank extra skips the notification and only returns the default start
        // mode.
        if (null == key || key.trim().length() == 0){
            return super.onStartCommand(intent, flags, startId);
        }

        // Deserialization errors are only printed; the service still returns normally.
        try {
            NotifyObject notify = NotifyObject.from(key);
            NotificationUtil.notifyByAlarmByReceiver(this, notify);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
