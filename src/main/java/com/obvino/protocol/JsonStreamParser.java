/*
 * Reads a server byte stream up to a zero byte or its end, decodes it as UTF-8 and parses it as a
 * JSON object, giving null when reading or parsing fails.
 */
package com.obvino.protocol;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStreamParser {


    /**
     * 从数据流中读取数据，并封装成json返回。
     *
     * @param dataInputStream 需要读取的数据流
     * @return 读取并封装成功后的json，失败时为 null
     */
    public static JSONObject readJsonObject(DataInputStream dataInputStream) {

        StringBuffer stringBuffer = new StringBuffer();
        String line = "";
        int i;
        try {
            while ((i = dataInputStream.read()) > 0) {
                stringBuffer.append((char) i);
            }
            // Each byte was stored as one char from 0 to 255, so ISO-8859-1 turns the chars back
            // into the same bytes. For example, 0xC3 0xA9 become é after UTF-8 decoding.
            line = new String(stringBuffer.toString().getBytes("ISO-8859-1"), "UTF-8");

            return new JSONObject(line);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
