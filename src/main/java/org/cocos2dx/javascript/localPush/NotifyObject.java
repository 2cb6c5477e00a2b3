/*
 * Describes a notification as a Serializable object that travels through Java serialization. to
 * writes the object and maps its bytes into an ISO-8859-1 string, where each byte becomes one
 * char, so the binary stream survives as a String extra. from reverses this; toBytes returns the
 * raw bytes instead.
 */
package org.cocos2dx.javascript.localPush;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//定时消息，可序列化为 ISO-8859-1 字符串传递
public class NotifyObject implements Serializable {

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;

    /**
     * 描述
     */
    public String subText;

    /**
     * 传递参数
     */
    public String param ;

    public Integer type;

    /**
     * 第一次触发时间间隔
     */
    public Long firstTime;

    /**
     * 循环时间
     */
    public List<Long> times = new ArrayList<>();

    /**
     * Stored as a Class reference, so reading the object back needs that class to be loadable.
     */
    public Class<? extends Activity> activityClass;


    public static byte[] toBytes(NotifyObject notify) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(notify);
        objectOutputStream.close();
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return bytes;
    }

    public static NotifyObject from(String bytes) throws IOException, ClassNotFoundException {
        // The charset must match the one in to; UTF-8, for example, would alter bytes above 0x7F
        // and corrupt the stream.
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes.getBytes("ISO-8859-1"));
        ObjectInputStream input = new ObjectInputStream(bais);
        // readObject throws ClassNotFoundException when a class in the stream cannot be loaded,
        // and the cast throws ClassCastException when the stream holds another type.
        NotifyObject object = (NotifyObject) input.readObject();
        input.close();
        bais.close();
        return object;

    }

    public static String to(NotifyObject notify) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream output = new ObjectOutputStream(baos);
        output.writeObject(notify);
        output.close();
        String bytes = new String( baos.toByteArray(),"ISO-8859-1");
        baos.close();
        return bytes;
    }
}
