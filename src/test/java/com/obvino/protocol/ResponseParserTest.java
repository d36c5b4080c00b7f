package com.obvino.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.http.StreamResponse;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.data.BookInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies in the server's byte format, parsed into the controls the screens read. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private final List<BaseControl> received = new ArrayList<BaseControl>();

    private final ResultCallback callback = new ResultCallback() {
        public void onResult(ApiRequest request, BaseControl result) { received.add(result); }
        public void onNoNetwork(ApiRequest request) { }
        public void onSuccess(ApiRequest request) { }
        public void onError(ApiRequest request) { }
        public boolean isCancelled() { return false; }
    };

    private void parse(int funId, ByteArrayOutputStream body) throws Exception {
        ApiRequest request = new ApiRequest(funId);
        request.setCallback(callback, true);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
        ResponseParser.handleResponse(new StreamResponse(in, false), request);
    }

    @Test
    public void theStartConfigFillsStartData() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(1);                        // total size, > 0
        out.writeInt(2);                        // two start fields
        out.writeInt(10001); out.writeUTF("1"); // status 1: blocks follow
        out.writeInt(10002); out.writeUTF("Welcome");
        out.writeInt(2);                        // two blocks
        out.writeByte(4); out.writeInt(0);      // block 4: the tabs, the web host first
        out.writeInt(1); out.writeUTF("127.0.0.1:8088");
        out.writeByte(8); out.writeInt(0);      // block 8: key 1 is the update cycle
        out.writeInt(1); out.writeInt(1); out.writeUTF("7");

        parse(-1, body);

        assertSame(GlobalVar.startData, received.get(0));
        assertEquals("1", GlobalVar.startData.getStatus());
        assertEquals("127.0.0.1:8088", GlobalVar.startData.getTabs().get(0));
        assertEquals("7", GlobalVar.startData.getSearchKey());
    }

    @Test
    public void aBookListBlockGivesItsBooks() throws Exception {
        byte[] block = ("{'title':'New','currentpage':1,'blist':[{'bookid':7,'bookname':'River Song',"
                + "'author':'Ann','imgsrc':'/c/7.png'},{'bookid':8,'bookname':'Hill Road'}]}")
                .replace('\'', '"').getBytes("UTF-8");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeUTF("evrotia"); out.writeUTF("ggbook"); out.writeInt(0); // header, no pairs
        out.writeInt(1);                                                  // one block
        out.writeInt(20002); out.writeInt(block.length); out.write(block);

        parse(4300, body);

        assertTrue(received.get(0) instanceof BookList2);
        BookList2 list = (BookList2) received.get(0);
        assertEquals("New", list.getTitle());
        BookInfo first = list.getBookList().get(0);
        assertEquals(7, first.getBookId());
        assertEquals("River Song", first.getBookName());
        assertEquals("/c/7.png", list.getImage(0).getSrc());
        assertEquals("Hill Road", list.getBookList().get(1).getBookName());
    }
}
