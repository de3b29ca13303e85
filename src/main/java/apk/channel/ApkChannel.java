/*
 * Reads the APK's channel string from its zip comment through ZipChannelReader, and turns any
 * failure into an Exception naming the file path.
 */
package apk.channel;

import java.io.File;

import app.channel.ZipChannelReader;

public abstract class ApkChannel {
    public static String readChannel(File apkFile) throws Exception{
        try {
            return ZipChannelReader.readChannel(apkFile);
        }
        catch (Exception e){
            throw new Exception("APK : "+apkFile.getAbsolutePath()+" don't have channel info from Zip Comment");
        }
    }
}
