/*
 * Loads experience data from the server and turns its update time into an elapsed-time text for
 * the view. loadExperience starts a GET request whose JSON reply arrives in onResponse. onResponse
 * maps the reply to a NewExperienceBean, passes its update_time to computeCountdown and hands the
 * bean to the view. computeCountdown does its arithmetic on the calling thread and delivers the
 * text on the Android main thread. The file-length check behind saveBytes sits outside this flow
 * and only answers the request callback's save question.
 */
package jb.activity.mbook.presenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ProtocolCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.AppUtils;
import com.obvino.util.ByteWriter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.bean.new1.NewExperienceBean;

public class ExperienceCountdownPresenter extends BasePresenter<ExperienceContract.View> implements ProtocolCallback ,ExperienceContract.Presenter{


    public ExperienceCountdownPresenter(ExperienceContract.View view) {
        super(view);
    }

    @Override
    public void detach() {
        super.detach();
    }
    /**
     *     ===============     页面控制部分     =======================
     * */

    public void computeCountdown(final String time) {
        // Builds the text from the elapsed time between time and now. RxJava 2 turns a null onNext
        // value into an error, so when time is empty, not digit-only or fails to parse, the error
        // consumer runs and the view still receives null.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String result = null;
                // Only non-empty, digit-only input is parsed; anything else leaves result null.
                if(!TextUtils.isEmpty(time)&&isDigitsOnly(time)){
                    SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss" );

                    // Now is formatted with the same yyyyMMddHHmmss pattern so both values parse
                    // the same way.
                    String temp = AppUtils.formatCurrentDate("yyyyMMddHHmmss");
                    Date syspoint=sdf.parse(time); //开始时间
                    Date newpoint=sdf.parse(temp);//结束时间
                    // A start time equal to or later than now gets the readexperienceactivity_6
                    // text instead of a countdown.
                    if(syspoint.before(newpoint)){//开始时间早于当前时间

                        // Example: a diff of 90,061,000 ms gives day 1, totalHours 25, hour
                        // 25-24=1 and minute 1501-1440-60=1; leftover seconds are dropped.
                        long diff = newpoint.getTime()-syspoint.getTime();
                        int day = (int) (diff / (24 * 60 * 60 * 1000));
                        long totalHours = diff / (60 * 60 * 1000);
                        int hour = (int) (totalHours - day * 24);
                        int minute = (int) (diff / (60 * 1000) - day * 24 * 60 - hour * 60);
                        // A part appears only when it is positive, so a zero hour or minute is
                        // left out, and a gap under a minute yields just the prefix and suffix
                        // texts.
                        String dayStr = day>0?day+ BurnApp.getInstance().getString(R.string.readexperienceactivity_2):"";
                        String hourStr = hour>0?hour+ BurnApp.getInstance().getString(R.string.readexperienceactivity_3):"";
                        String minuteStr = minute>0?minute+ BurnApp.getInstance().getString(R.string.readexperienceactivity_4):"";
                        result = BurnApp.getInstance().getString(R.string.readexperienceactivity_1)+dayStr+ hourStr+minuteStr+ BurnApp.getInstance().getString(R.string.readexperienceactivity_5);
                    }else{
                        result = BurnApp.getInstance().getString(R.string.readexperienceactivity_6);
                    }
                }
                e.onNext(result);
                e.onComplete();
            }
        })
                .observeOn((AndroidSchedulers.mainThread()))
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String result = (String) o;
                        getView().showCountdown(result);
                    }
                },new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Any failure in subscribe ends here, so the view gets null rather than
                        // keeping stale text.
                        getView().showCountdown(null);
                    }
                });
    }

    /**
     * 从服务器获取体验历史
     * */
    @Override
    public void loadExperience() {
        // GET with c=Api, m=home, a=experiencedown, parsed as JSON; this presenter is the
        // callback, so the reply lands in onResponse.
        HttpRequest request=new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "experiencedown");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(this);
        request.start();
    }

    /**
     *     ===============     数据部分     =======================
     * */
    private boolean isDigitsOnly(String str) {
        if(str == null || str.equals(""))
            return false;

        // [0-9]* also matches an empty string, so input made only of spaces trims to empty and is
        // accepted.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str.trim());
         if (!isNum.matches()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean saveBytes(String path,String fileName,byte[] newByteArray) {
        // Returns true unless the file on disk already has as many bytes as the new data, so a
        // missing or unreadable file counts as needing a save.
        return !isSameFileSize(path,fileName,newByteArray);
    }

    /**
     * True only when external storage is mounted, the directory and filePath+fileName both exist,
     * the new array is non-empty and its length equals the file's; any IO failure gives false.
     * filePath is joined directly to fileName, so it must end with a separator.
     */
    protected boolean isSameFileSize(String filePath,String fileName, byte[] newByteArray)
    {
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                File path = new File(filePath);
                File f = new File(filePath+fileName);

                if (path.exists()&&f.exists()) {
                    if (newByteArray==null || newByteArray.length == 0)
                        return false;
                    else {

                        // The file is read one byte at a time into a ByteWriter to get its full
                        // contents.
                        FileInputStream fis = new FileInputStream(f);
                        DataInputStream bis = new DataInputStream(fis);

                        ByteWriter bw = new ByteWriter();
                        int read = 0;
                        while ((read = bis.read()) != -1) {
                            bw.writeByte(read);
                        }
                        byte[] localByteArray = bw.toByteArray();
                        bw.close();
                        bis.close();



                        bis = new DataInputStream(new ByteArrayInputStream(
                                newByteArray));
                        bw = new ByteWriter();
                        read = 0;
                        while ((read = bis.read()) != -1) {
                            bw.writeByte(read);
                        }
                        newByteArray = bw.toByteArray();
                        bw.close();
                        bis.close();


                        // Only lengths are compared, not contents, so different data of equal size
                        // counts as the same.
                        if (localByteArray == null || newByteArray == null
                                || newByteArray.length != localByteArray.length)
                            return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *     ===============     协议部分     =======================
     * */
    @Override
    public void onNoNetwork(ApiRequest request) {

    }

    @Override
    public void onResponse(ApiRequest request, boolean isFromCache, BaseControl control) {
        // The reply text comes from the NamedControl produced by the JSON parser; empty text is
        // ignored.
        String jsonStr = ((NamedControl)control).getText();
        if(!TextUtils.isEmpty(jsonStr)){
            // The JSON is parsed twice: once to pull hour_datas out as a raw JSONObject, and once
            // to map the whole reply onto NewExperienceBean. hour_datas is then set on the bean
            // when present.
            JSONObject hour_datas = com.alibaba.fastjson.JSON.parseObject(jsonStr).getJSONObject("hour_datas");
            NewExperienceBean experienceBean = com.alibaba.fastjson.JSON.parseObject(jsonStr,NewExperienceBean.class);
            if(experienceBean==null)
                return;
            if(hour_datas!=null)
                experienceBean.setHour_datas(hour_datas);

            // The countdown reaches the view later on the main thread, while showExperience runs
            // directly on the thread of this callback.
            computeCountdown(experienceBean.getUpdate_time());
            getView().showExperience(experienceBean);
        }
    }

    @Override
    public void onSuccess(ApiRequest request) {

    }

    @Override
    public void onError(ApiRequest request) {

    }

    /**
     * Always reports the request as not cancelled.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }
}
