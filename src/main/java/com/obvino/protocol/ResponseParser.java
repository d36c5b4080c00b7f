/*
 * Turns a server response stream into control objects and hands them to the request's callback.
 * handleResponse maps the request's function id to a ProtocolType, and dispatch picks a reader for
 * that type. Each reader consumes the DataInputStream in a fixed order of big-endian ints, longs,
 * bytes and length-prefixed strings, builds a control and passes it to deliverControl with the
 * compressed flag. Most readers return before reading when isCallbackNull is true. The start-data
 * path writes into the shared GlobalVar.startData and, for one key, into static PayConfig, so its
 * effects outlast the call.
 */
package com.obvino.protocol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obvino.GlobalVar;
import com.obvino.crypto.Decryptor;
import com.obvino.http.ApiRequest;
import com.obvino.http.StreamResponse;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.SimpleResponse;
import com.obvino.protocol.control.layout.AppConfig;
import com.obvino.protocol.control.layout.BinaryPayloadMessage;
import com.obvino.protocol.control.layout.BitmapMessage;
import com.obvino.protocol.control.layout.Bookmark;
import com.obvino.protocol.control.layout.CodeMessage;
import com.obvino.protocol.control.layout.ItemListMessage;
import com.obvino.protocol.control.layout.LoginResponse;
import com.obvino.protocol.control.layout.ServerResponse;
import com.obvino.protocol.control.layout.SessionMessage;
import com.obvino.protocol.control.layout.TextMessage;
import com.obvino.protocol.control.layout.TokenMessage;
import com.obvino.protocol.data.BookEntry;
import com.obvino.protocol.data.StartLogo;
import com.obvino.protocol.data.IdName;
import com.obvino.protocol.data.ShareInfo;
import com.obvino.util.ByteWriter;
import com.jb.config.PayConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Does nothing when either argument is null. The type comes only from the function id through
     * typeFromCode, so that id, not anything in the stream, fixes which reader runs.
     */
    public static void handleResponse(StreamResponse streamResponse, ApiRequest apiRequest) throws Exception {
        if (streamResponse != null && apiRequest != null) {
            ProtocolType protocolType = typeFromCode(apiRequest.getFunId());
            dispatch(streamResponse, apiRequest, protocolType);
        }
    }

    /**
     * Public, so a caller can also name the type directly. A type with no case here returns
     * without reading the stream. The seven account-related types share the JSON reader.
     */
    public static void dispatch(StreamResponse streamResponse, ApiRequest request, ProtocolType type) throws Exception {
        switch (type) {
            case PROTOCOL_PARSRE:
                handleProtocolResults(streamResponse, request);
                break;
            case PROTOCOL_JSON_PARSRE:
                readTextBody(streamResponse, request);
                break;
            case STATSICS:
                handleContentText(streamResponse, request);
                break;
            case IMAGE_PARSER:
                handleImageChunks(streamResponse, request);
                break;
            case VERSION_VALIDATION_PARSER:
                handleVersionCheck(streamResponse, request);
                break;
            case BOOK_UPDATE_PARSER:
                handleBookUpdate(streamResponse, request);
                break;
            case SMS_CODE_CHECK:
            case CHANGE_PW:
            case CHECK_USER_EXISTS:
            case REG_PARSER:
            case LOGIN_PARSER:
            case CHECK_QQ_LOGIN:
            case BIND_QQ:
                handleJsonResponse(streamResponse, request);
                break;
            case VERIFICATION_CODE:
                handleBitmapImage(streamResponse, request);
                break;
            case AUTO_LOGIN:
                handleLoginResult(streamResponse, request);
                break;
            case AUTO_LOGIN_GO:
                handleAutoLoginResult(streamResponse, request);
                break;
            case SMS_DOWN_PARSER:
                handleTextResponse(streamResponse, request);
                break;
            case MONTHLY_BOOKLIST:
                handlePageResponse(streamResponse, request);
                break;
            case ACTION_RESULT:
                handleResultAck(streamResponse, request);
                break;
            case STARTDISPLAYATTIME:
                handleNoticeAck(streamResponse, request);
                break;
            case MESSAGE_COUNT:
                handleIntResponse(streamResponse, request);
                break;
            case START_GET_DATA:
                handleStartData(streamResponse, request);
                break;
            case GETBOOKCOVERID:
                handleStringResponse(streamResponse, request);
                break;
        }
    }


    /**
     * Reads every byte up to end of stream, unlike the JSON and text readers, which also stop at a
     * zero byte. It then decodes the bytes as UTF-8 in one step. The stream is drained even when
     * there is no callback; closing it and delivering happen only when there is one.
     */
    private static void readTextBody(StreamResponse response, ApiRequest request) throws Exception {
        ByteWriter writer = new ByteWriter();
        DataInputStream input = response.getStream();
        int c;
        while ((c = input.read()) != -1) {
            writer.writeByte(c);
        }
        String content = new String(writer.toByteArray(), "UTF-8");
        BaseControl control = new NamedControl(content);

        writer.close();

        if (!request.isCallbackNull()) {
            response.getStream().close();
            request.deliverControl(control, response.isCompressed());
        }
    }

    /**
     * The body is one four-byte big-endian int. With no callback, nothing is read.
     */
    private static void handleIntResponse(StreamResponse response, ApiRequest request) throws IOException {
        if (!request.isCallbackNull()) {
            int count = response.getStream().readInt();
            BaseControl control = new CodeMessage(count);
            request.deliverControl(control, response.isCompressed());
        }
    }


    /**
     * The body is one readUTF string: a two-byte length, then that many bytes of modified UTF-8.
     */
    private static void handleStringResponse(StreamResponse response, ApiRequest request) throws IOException {
        if (!request.isCallbackNull()) {
            String value = response.getStream().readUTF();
            BaseControl control = new TokenMessage(value);
            request.deliverControl(control, response.isCompressed());
        }
    }

    /**
     * Fills the shared GlobalVar.startData in place, so values from an earlier start response stay
     * unless this one overwrites them. Layout: an int total, where zero or less ends here with no
     * delivery. Then an int count of key/value pairs, each an int key and a string. Only when the
     * status is "1" do an int block count and the blocks follow, each led by a type byte. The
     * config is delivered whether or not blocks followed.
     */
    private static void handleStartData(StreamResponse response, ApiRequest callback) throws IOException {
        DataInputStream dataInputStream = response.getStream();
        int totalSize = dataInputStream.readInt();
        if (totalSize <= 0)
            return;
        AppConfig startData = GlobalVar.startData;
        int count = dataInputStream.readInt();
        for (int i = 0; i < count; i++) {
            int j = dataInputStream.readInt();
            // Every pair carries a string whatever its key, so unknown keys are read and dropped
            // and the stream stays aligned.
            switch (j) {
                case 10001: {
                    startData.setStatus(dataInputStream.readUTF());
                    break;
                }
                case 10002: {
                    startData.setStartMessage(dataInputStream.readUTF());
                    break;
                }
                case 10003: {
                    startData.setStartTitle(dataInputStream.readUTF());
                    break;
                }
                case 10004: {
                    startData.setStartExtra(dataInputStream.readUTF());
                    break;
                }
                default: {
                    dataInputStream.readUTF();
                    break;
                }
            }
        }
        String status = startData.getStatus();
        // Compared as text. A missing status, or any value but "1", means no blocks follow and the
        // config is delivered as it stands.
        if (status != null && status.equals("1")) {
            int blockCount = dataInputStream.readInt();
            for (int j = 0; j < blockCount; j++) {
                byte blockType = dataInputStream.readByte();
                // Each type has its own reader because the layouts differ; most begin with an int
                // that the reader discards. Reading a block with the wrong layout leaves the
                // stream misaligned for every later block. Unknown types go to skipBlock, which
                // expects an int length followed by that many bytes.
                switch (blockType) {
                    case 5:
                        readConfigFields(dataInputStream, startData);
                        break;
                    case 4:
                        readStringArray(dataInputStream, startData);
                        break;
                    case 20:
                        readTwoInts(dataInputStream, startData);
                        break;
                    case 22:
                        readIntField(dataInputStream, startData);
                        break;
                    case 23:
                        readNameField(dataInputStream, startData);
                        break;
                    case 24:
                        readBooleanFlags(dataInputStream, startData);
                        break;
                    case 25:
                        readCategoryList(dataInputStream, startData);
                        break;
                    case 7:
                        readNoticeWithList(dataInputStream, startData);
                        break;
                    case 3:
                        readCoverBitmap(dataInputStream, startData);
                        break;
                    case 8:
                        readActionItems(dataInputStream, startData);
                        break;
                    case 11:
                        readStartLogo(dataInputStream, startData);
                        break;
                    case 21:
                        readTitleList(dataInputStream, startData);
                        break;
                    case 27:
                        // Type 27 is a bare int, with no leading int before it, unlike the other
                        // blocks.
                        startData.setStartFlag(dataInputStream.readInt());
                        break;
                    default:
                        skipBlock(dataInputStream);
                        break;
                }
            }
        }
        callback.deliverControl(startData, response.isCompressed());
    }


    /**
     * Layout: an ignored int, a count, then that many pairs of string name and int id; for
     * example, count 2 reads name, id, name, id. The list goes to the static
     * AppConfig.setRankTabs, not onto config. A count of zero stores an empty list.
     */
    public static void readCategoryList(DataInputStream in, AppConfig config)
            throws IOException {
        in.readInt();
        int j = in.readInt();
        ArrayList<BookEntry> list = new ArrayList<BookEntry>();
        for (int k = 0; k < j; k++) {
            String name = in.readUTF();
            int id = in.readInt();
            list.add(new BookEntry(name, id));
        }
        AppConfig.setRankTabs(list);
    }

    /**
     * Layout: an ignored int, a count, then count entries of an int key and a value. Keys 1 to 6
     * carry one boolean byte each. Any other key is read as a string, so an unknown key must be
     * followed by a string for the stream to stay aligned.
     */
    public static void readBooleanFlags(DataInputStream in, AppConfig config)
            throws IOException {
        in.readInt();
        int j = in.readInt();
        for (int k = 0; k < j; k++) {
            switch (in.readInt()) {
                case 1:
                    config.setVibrateOn(in.readBoolean());
                    break;
                case 2:
                    config.setNotifyOn(in.readBoolean());
                    break;
                case 3:
                    config.setAutoUpdate(in.readBoolean());
                    break;
                case 4:
                    config.setSoundOn(in.readBoolean());
                    break;
                case 5:
                    config.setVip(in.readBoolean());
                    break;
                case 6:
                    config.setFirstRun(in.readBoolean());
                    break;
                default:
                    in.readUTF();
                    break;
            }
        }
    }

    /**
     * Layout: an ignored int, then one string, stored as the icon URL.
     */
    public static void readNameField(DataInputStream in, AppConfig config) throws IOException {
        in.readInt();
        String name = in.readUTF();
        config.setIconUrl(name);
    }


    /**
     * Layout: an ignored int, then one int, stored as the app switch.
     */
    public static void readIntField(DataInputStream in, AppConfig config) throws IOException {
        in.readInt();
        int switchValue = in.readInt();
        config.setAppSwitch(switchValue);
    }

    /**
     * Layout: an ignored int, a count, then count pairs of int key and string. Only key 1 is kept,
     * as the package name; if it appears twice, the later one wins.
     */
    public static void readTitleList(DataInputStream in, AppConfig config)
            throws IOException {
        in.readInt();
        int j = in.readInt();
        for (int k = 0; k < j; k++) {
            int key = in.readInt();
            if (key == 1) {
                String packageName = in.readUTF();
                config.setPackageName(packageName);
            } else {
                in.readUTF();
            }
        }
    }


    /**
     * Layout: an ignored int, then the page index and the page count, one int each.
     */
    public static void readTwoInts(DataInputStream in, AppConfig config)
            throws IOException {
        in.readInt();
        int j = in.readInt();
        config.setPageIndex(j);
        int k = in.readInt();
        config.setPageCount(k);
    }


    /**
     * Layout: an ignored int, a long start time, a long end time, and an int kept as a string
     * image version (3 becomes "3"). Then a count and count pairs of int id and string name. These
     * pairs put the int first, the reverse of the category list. A new StartLogo replaces any
     * earlier one on config.
     */
    public static void readStartLogo(DataInputStream in, AppConfig config)
            throws IOException {
        in.readInt();
        StartLogo startLogo = new StartLogo();
        long startTime = in.readLong();
        startLogo.setStartTime(startTime);
        long endTime = in.readLong();
        startLogo.setEndTime(endTime);
        int type = in.readInt();
        startLogo.setImgVersion(String.valueOf(type));
        int k = in.readInt();
        ArrayList<IdName> list = new ArrayList<IdName>();
        for (int index = 0; index < k; index++) {
            int id = in.readInt();
            String name = in.readUTF();
            list.add(new IdName(id, name));
        }
        startLogo.setImageList(list);
        config.setStartLogo(startLogo);
    }


    /**
     * Layout: an ignored int, a count, then count pairs of int key and string. A count of zero or
     * less returns at once. Keys 1 to 3 set the search key, draft title and draft body; strings
     * for other keys are read and dropped.
     */
    public static void readActionItems(DataInputStream in, AppConfig config)
            throws IOException {
        in.readInt();
        int j = in.readInt();
        if (j <= 0) {
            return;
        }
        for (int k = 0; k < j; k++) {
            int key = in.readInt();
            String value = in.readUTF();

            if (key == 1) {
                config.setSearchKey(value);
            } else if (key == 2) {
                config.setDraftTitle(value);
            } else if (key == 3) {
                config.setDraftBody(value);
            }
        }
    }


    /**
     * Unlike the other blocks, the first int is not discarded. When it is above zero, an int count
     * and that many strings follow the keyword; otherwise only the keyword is present. The tag
     * list is replaced only when the count is positive, so an earlier list survives a count of
     * zero. The keyword is stored in every case.
     */
    public static void readNoticeWithList(DataInputStream in, AppConfig config)
            throws IOException {
        int j = in.readInt();
        String keyword = in.readUTF();
        if (j > 0) {
            int n = in.readInt();
            if (n > 0) {
                ArrayList<String> list = new ArrayList<String>();
                for (int index = 0; index < n; index++) {
                    list.add(in.readUTF());
                }
                config.setTagList(list);
            }
        }
        config.setLastKeyword(keyword);
    }


    /**
     * Layout: an ignored int, a size, then size strings. A size of zero or less returns before
     * setTabs, so the earlier tabs stay.
     */
    public static void readStringArray(DataInputStream in, AppConfig config)
            throws IOException {
        in.readInt();
        int size = in.readInt();
        if (size <= 0)
            return;

        ArrayList<String> tabs = new ArrayList<String>();
        for (int j = 0; j < size; j++) {
            tabs.add(in.readUTF());
        }
        config.setTabs(tabs);
    }


    /**
     * Layout: an int that is read and not used, a title string, a description string, an int byte
     * length and the image bytes. BitmapFactory.decodeByteArray returns null for bytes it cannot
     * decode, including the empty array from length 0, so the stored bitmap may be null. A
     * negative length throws IOException from readBytes.
     */
    public static void readCoverBitmap(DataInputStream in, AppConfig config)
            throws IOException {
        int j = in.readInt();
        String coverTitle = in.readUTF();
        String coverDesc = in.readUTF();

        config.setCoverTitle(coverTitle);
        config.setCoverDesc(coverDesc);

        int length = in.readInt();
        byte[] coverBytes = readBytes(in, length);
        Bitmap bitmap = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length);
        config.setAvatarBitmap(bitmap);
    }


    /**
     * Layout: an ignored int, a count, then count pairs of int key and string. Every key carries
     * exactly one string, so keys 1 to 4 and unknown keys are read and dropped. Keys 5 and 6 both
     * set the location, so whichever comes later in the stream wins.
     */
    public static void readConfigFields(DataInputStream in, AppConfig config)
            throws IOException {
        in.readInt();
        int j = in.readInt();
        for (int k = 0; k < j; k++) {
            switch (in.readInt()) {
                case 1:
                    in.readUTF();
                    break;
                case 2:
                    in.readUTF();
                    break;
                case 3:
                    in.readUTF();
                    break;
                case 4:
                    in.readUTF();
                    break;
                case 5:
                    String location = in.readUTF();
                    config.setLocation(location);
                    break;
                case 6:
                    String altLocation = in.readUTF();
                    config.setLocation(altLocation);
                    break;
                case 7:
                    String bio = in.readUTF();
                    config.setBio(bio);
                    break;
                case 8:
                    String website = in.readUTF();
                    config.setWebsite(website);
                    break;
                case 9:
                    String birthday = in.readUTF();
                    config.setBirthday(birthday);
                    break;
                case 10:
                    String gender = in.readUTF();
                    config.setGender(gender);
                    break;
                case 11:
                    String school = in.readUTF();
                    config.setSchool(school);
                    break;
                case 12:
                    String company = in.readUTF();
                    config.setCompany(company);
                    break;
                case 13:
                    String hobby = in.readUTF();
                    config.setHobby(hobby);
                    break;
                case 14:
                    String job = in.readUTF();
                    config.setJob(job);
                    break;
                case 15:
                    String homeUrl = in.readUTF();
                    config.setHomeUrl(homeUrl);
                    break;
                case 16:
                    String updateUrl = in.readUTF();
                    config.setUpdateUrl(updateUrl);
                    break;
                case 17:
                    String defaultTab = in.readUTF();
                    config.setDefaultTab(defaultTab);
                    break;
                case 18:
                    String registerUrl = in.readUTF();
                    config.setRegisterUrl(registerUrl);
                    break;
                case 19:
                    String refUrl = in.readUTF();
                    config.setRefUrl(refUrl);
                    break;
                case 20:
                    String smsUrl = in.readUTF();
                    config.setSmsUrl(smsUrl);
                    break;

                case 21:
                    String payUrl = in.readUTF();
                    config.setPayUrl(payUrl);
                    break;
                case 22:
                    String payGatewayUrl = in.readUTF();
                    config.setPayGatewayUrl(payGatewayUrl);
                    break;
                case 23:
                    String temp = in.readUTF();
                    // A non-empty value replaces the static PayConfig.PUBLIC_KEY for the whole
                    // app; an empty string keeps the value already there.
                    if (!temp.equals("") && temp != null) {
                        PayConfig.PUBLIC_KEY = temp;
                    }
                    break;
                case 24:
                    String errorPage = in.readUTF();
                    config.setErrorPage(errorPage);
                    break;
                case 25:
                    String sign = in.readUTF();
                    config.setSign(sign);
                    break;
                case 26:
                    String cookie = in.readUTF();
                    config.setCookie(cookie);
                    break;
                case 27:
                    String token = in.readUTF();
                    config.setToken(token);
                    break;
                case 28:
                    String promptTemplate = in.readUTF();
                    config.setPromptTemplate(promptTemplate);
                    break;
                case 29:
                    String promptTemplateBackup = in.readUTF();
                    config.setPromptTemplateBackup(promptTemplateBackup);
                    break;
                case 30:
                    String promptTemplateShort = in.readUTF();
                    config.setPromptTemplateShort(promptTemplateShort);
                    break;
                case 31:
                    String codePattern = in.readUTF();
                    config.setCodePattern(codePattern);
                    break;
                case 32:
                    String googlePayUrl = in.readUTF();
                    config.setGooglePayUrl(googlePayUrl);
                    break;
                default:
                    in.readUTF();
                    break;
            }
        }

    }

    /**
     * Reads an int length and discards that many bytes. A length of zero or less reads nothing
     * more.
     */
    private static void skipBlock(DataInputStream dis) throws IOException {
        int len = dis.readInt();
        if (len > 0) {
            readBytes(dis, len);
        }
    }

    /**
     * Returns exactly length bytes or throws. A negative length gives IOException, and end of
     * stream before the last byte gives EOFException. read may return fewer bytes than asked, so
     * the loop repeats until remaining reaches zero, with a buffer of at most 8192 bytes. For
     * example, length 20000 reads at most 8192, 8192 and 3616. Length 0 returns an empty array
     * without reading.
     */
    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buffer = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Reads up to a zero byte or end of stream, storing each byte as a char from 0 to 255. The
     * ISO-8859-1 round trip then restores the bytes so they decode as UTF-8. A zero byte inside
     * the text ends it early.
     */
    private static void handleTextResponse(StreamResponse response, ApiRequest callback)
            throws IOException {
        if (callback.isCallbackNull()) {
            return;
        }
        DataInputStream in = response.getStream();
        StringBuffer buffer = new StringBuffer();
        while (true) {
            int i = in.read();
            if (i <= 0) {
                break;
            }
            buffer.append((char) i);
        }
        String text = new String(buffer.toString().getBytes("ISO-8859-1"), "UTF-8");
        ServerResponse serverResponse = new ServerResponse(text);
        callback.deliverControl(serverResponse, response.isCompressed());
    }


    /**
     * Layout: an int page, an int page size, then a string URL.
     */
    private static void handlePageResponse(StreamResponse response, ApiRequest request) throws IOException {
        if (request.isCallbackNull()) {
            return;
        }
        DataInputStream in = response.getStream();
        int page = in.readInt();
        int pageSize = in.readInt();
        String url = in.readUTF();
        SimpleResponse bean = new SimpleResponse(page, pageSize, url);
        request.deliverControl(bean, response.isCompressed());
    }


    /**
     * The body is the same header as in handleProtocolResults, skipped unread, then a block list
     * handled by handleResultList.
     */
    private static void handleResultAck(StreamResponse response, ApiRequest request) throws Exception {
        if (request.isCallbackNull()) {
            return;
        }
        DataInputStream input = response.getStream();
        skipHeaderFields(input);                // 跳过头部：两个字符串和键值对列表
        handleResultList(response, request);    // 读取协议块
    }


    /**
     * Same layout and handling as handleResultAck.
     */
    private static void handleNoticeAck(StreamResponse response, ApiRequest request) throws Exception {
        if (request.isCallbackNull()) {
            return;
        }
        DataInputStream input = response.getStream();
        skipHeaderFields(input);
        handleResultList(response, request);
    }


    /**
     * Layout: user id string, user name string, code int, state int, extra string. Any failure
     * while reading, such as a stream cut short, delivers a null control instead of throwing, so
     * the callback must accept null.
     */
    private static void handleLoginResult(StreamResponse streamResponse, ApiRequest callback) throws IOException {
        if (callback.isCallbackNull()) {
            return;
        }
        DataInputStream dataInputStream = streamResponse.getStream();
        try {
            String userId;
            String userName;
            int code;
            int state;
            String extra;
            userId = dataInputStream.readUTF();
            userName = dataInputStream.readUTF();
            code = dataInputStream.readInt();
            state = dataInputStream.readInt();
            extra = dataInputStream.readUTF();
            SessionMessage message = new SessionMessage(userId, userName, code, state, extra);
            callback.deliverControl(message, streamResponse.isCompressed());
        } catch (Exception e) {
            callback.deliverControl((BaseControl) null, streamResponse.isCompressed());
        }
    }


    /**
     * Same as handleLoginResult but without the trailing string; the extra field is passed as an
     * empty string.
     */
    private static void handleAutoLoginResult(StreamResponse streamResponse, ApiRequest callback) throws IOException {
        if (callback.isCallbackNull()) {
            return;
        }
        DataInputStream dataInputStream = streamResponse.getStream();
        try {
            String userId;
            String userName;
            int code;
            int state;
            userId = dataInputStream.readUTF();
            userName = dataInputStream.readUTF();
            code = dataInputStream.readInt();
            state = dataInputStream.readInt();
            SessionMessage message = new SessionMessage(userId, userName, code, state, "");
            callback.deliverControl(message, streamResponse.isCompressed());
        } catch (Exception e) {
            callback.deliverControl((BaseControl) null, streamResponse.isCompressed());
        }
    }


    /**
     * The whole remaining body is the image. Delivery happens even when decoding fails;
     * BitmapFactory then gives null and the message holds a null bitmap.
     */
    private static void handleBitmapImage(StreamResponse response, ApiRequest request) throws IOException {
        if (request.isCallbackNull()) {
            return;
        }
        DataInputStream dataInputStream = response.getStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int b;
        while ((b = dataInputStream.read()) != -1) {
            baos.write(b);
        }
        baos.flush();
        byte[] bytes = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        BitmapMessage bitmapMessage = new BitmapMessage(bitmap);
        request.deliverControl(bitmapMessage, response.isCompressed());
        baos.close();
    }


    /**
     * json is null when JsonStreamParser could not read or parse the body, and LoginResponse
     * receives that null.
     */
    private static void handleJsonResponse(StreamResponse response, ApiRequest request) throws JSONException {
        if (request.isCallbackNull()) {
            return;
        }
        DataInputStream dataInputStream = response.getStream();
        JSONObject json = JsonStreamParser.readJsonObject(dataInputStream);
        // The type handed on is worked out again from the function id, not taken from the type
        // dispatch was given.
        ProtocolType type = typeFromCode(request.getFunId());
        LoginResponse loginResponse = new LoginResponse(json, type);
        request.deliverControl(loginResponse, response.isCompressed());
    }

    /**
     * Layout: a title string, an int that is read and not used, a description string, a count,
     * then for each entry id, name, author and URL strings and a type byte. The id string is read
     * to keep the stream aligned but does not reach ShareInfo, which gets null in its fourth slot.
     */
    private static void handleBookUpdate(StreamResponse streamResponse, ApiRequest callback) throws IOException {
        if (callback.isCallbackNull()) {
            return;
        }

        DataInputStream dataInputStream = streamResponse.getStream();
        String title = dataInputStream.readUTF();
        int i = dataInputStream.readInt();
        String description = dataInputStream.readUTF();
        int j = dataInputStream.readInt();
        List<ShareInfo> aShareInfo = new ArrayList<ShareInfo>();
        for (int k = 0; k < j; k++) {
            String id = dataInputStream.readUTF();
            String name = dataInputStream.readUTF();
            String author = dataInputStream.readUTF();
            String url = dataInputStream.readUTF();
            byte type = dataInputStream.readByte();
            aShareInfo.add(new ShareInfo(name, author, url, null, type));
        }
        ItemListMessage message = new ItemListMessage(title, description, aShareInfo);
        callback.deliverControl(message, streamResponse.isCompressed());
    }


    /**
     * Layout: a flag int that is read and not used, a version code int, a package URI string and a
     * version name string.
     */
    private static void handleVersionCheck(StreamResponse response, ApiRequest request) throws IOException {
        if (request.isCallbackNull()) {
            return;
        }
        DataInputStream inputStream = response.getStream();
        int flag = inputStream.readInt();
        int versionCode = inputStream.readInt();
        String packageUri = inputStream.readUTF();
        String versionName = inputStream.readUTF();
        Bookmark bean = new Bookmark(versionCode, packageUri, versionName);
        request.deliverControl(bean, response.isCompressed());
    }


    /**
     * Layout: an int total, read even when there is no callback, then a count and count entries of
     * string key, int length and that many bytes. Each entry is delivered as its own control as
     * soon as it is read, so the callback runs count times. A negative length throws from
     * readBytes.
     */
    private static void handleImageChunks(StreamResponse response, ApiRequest request) throws IOException {
        DataInputStream inputStream = response.getStream();
        int total = inputStream.readInt();
        if (request.isCallbackNull()) {
            return;
        }
        int count = inputStream.readInt();
        for (int i = 0; i < count; i++) {
            String key = inputStream.readUTF();
            int len = inputStream.readInt();
            byte[] data = readBytes(inputStream, len);
            BinaryPayloadMessage payload = new BinaryPayloadMessage(key, len, data);
            request.deliverControl(payload, response.isCompressed());
        }
    }


    /**
     * Reads to end of stream and decodes with the platform default charset, whereas readTextBody
     * names UTF-8 explicitly.
     */
    private static void handleContentText(StreamResponse streamResponse, ApiRequest callback) throws IOException {
        if (callback.isCallbackNull()) {
            return;
        }

        DataInputStream dataInputStream = streamResponse.getStream();
        ByteWriter writer = new ByteWriter();

        int i;
        while ((i = dataInputStream.read()) != -1) {
            writer.writeByte(i);
        }

        String text = new String(writer.toByteArray());
        BaseControl control = new TextMessage(text);
        callback.deliverControl(control, streamResponse.isCompressed());
    }

    /**
     * Returns without reading if the stream or the request is null; otherwise skips the header and
     * reads the block list.
     */
    private static void handleProtocolResults(StreamResponse response, ApiRequest callback)
            throws Exception {
        DataInputStream in = response.getStream();
        if ((in == null) || (callback == null)) {
            return;
        }
        skipHeaderFields(in);
        handleResultList(response, callback);
    }

    /**
     * Layout: a block count, then for each block an int code and an int length. For codes in the
     * raw range, length bytes are read, decrypted and then parsed. For codes in the encoded range,
     * ProtocolFactory parses straight from the stream, and length does not bound that read. For
     * any other code no body is read and a null control is delivered, so such a block must carry
     * no body bytes.
     */
    private static void handleResultList(StreamResponse response, ApiRequest callback)
            throws Exception {
        if (callback.isCallbackNull()) {
            return;
        }
        DataInputStream in = response.getStream();
        int j = in.readInt();
        BaseControl control = null;
        for (int k = 0; k < j; k++) {
            int i = in.readInt();
            int length = in.readInt();

            // Reset for each block, so a code outside both ranges never delivers the previous
            // block's control again.
            control = null;
            if (isRawRange(i)) {
                // 该区间的数据块需先解密再解析
                byte[] decrypt = readBytes(in, length);
                byte[] result = Decryptor.decrypt(decrypt);
                control = ProtocolFactory.createControl(i, result);
                new String(result);
            } else if (isEncodedRange(i)) {
                control = ProtocolFactory.readControl(i, in);
            }

            callback.deliverControl(control, response.isCompressed());
        }
    }

    /**
     * Both bounds are exclusive: 30000 and 39999 give false, while 30001 and 39998 give true.
     */
    public static boolean isEncodedRange(int code) {
        return (code > 30000) && (code < 39999);
    }

    /**
     * The bounds are exclusive here too, so only 20001 through 29998 give true.
     */
    public static boolean isRawRange(int code) {
        return (code > 20000) && (code < 29999);
    }

    /**
     * A null key matches no field, so this only consumes the header and drops the empty result.
     */
    private static void skipHeaderFields(DataInputStream in) throws IOException {
        findFieldValue(null, in);
    }

    /**
     * Layout: two strings read and dropped, an int count, then count pairs of name and value
     * strings. Returns the value of the last pair whose name equals key. It returns an empty
     * string when no pair matches or key is null or empty. A failure inside a pair is rethrown as
     * IOException.
     */
    private static String findFieldValue(String key, DataInputStream in)
            throws IOException {
        String result = "";
        in.readUTF();
        in.readUTF();
        int j = in.readInt();
        for (int k = 0; k < j; k++) {
            try {
                String name = in.readUTF();
                String value = in.readUTF();
                if ((!TextUtils.isEmpty(key)) && (key.equals(name))) {
                    result = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        }
        return result;
    }

    /**
     * Any id not listed, including 0, maps to PROTOCOL_PARSRE. The default label comes first but
     * is taken only when no case matches; for example, 26 gives IMAGE_PARSER and 27 gives
     * PROTOCOL_PARSRE.
     */
    private static ProtocolType typeFromCode(int code) {
        switch (code) {
            default:
                return ProtocolType.PROTOCOL_PARSRE;
            case -1:
                return ProtocolType.START_GET_DATA;
            case 5:
                return ProtocolType.VERIFICATION_CODE;
            case 11:
                return ProtocolType.VERSION_VALIDATION_PARSER;
            case 26:
                return ProtocolType.IMAGE_PARSER;
            case 4451:
                return ProtocolType.GETBOOKCOVERID;
            case 4476:
                return ProtocolType.AUTO_LOGIN;
            case 4491:
                return ProtocolType.STARTDISPLAYATTIME;
            case 4524:
                return ProtocolType.AUTO_LOGIN_GO;
        }
    }

}
