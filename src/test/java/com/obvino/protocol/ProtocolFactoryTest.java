package com.obvino.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.control.dataControl.DCFeeList;
import com.obvino.protocol.control.dataControl.LevelGuide;
import com.obvino.protocol.control.dataControl.TypeList;
import com.obvino.protocol.control.dataControl.UserInfoControl;
import com.obvino.protocol.control.layout.CommonPage;
import com.obvino.protocol.control.layout.PopupPage;
import com.obvino.protocol.control.layout.ToastMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Block codes built into the tree's own data and page classes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolFactoryTest {

    /** A block with no entries; the chapter index (20033) needs its list present. */
    private static final byte[] EMPTY = "{\"indexes\":[]}".getBytes();

    @Test
    public void everyDataCodeBuildsTheClassThatDeclaresIt() throws Exception {
        int[] codes = {20001, 20002, 20003, 20004, 20005, 20006, 20007, 20008, 20009, 20010, 20011,
                20012, 20013, 20015, 20017, 20018, 20019, 20020, 20021, 20022, 20023, 20024, 20025,
                20028, 20029, 20033, 20034, 20035, 20036, 20037, 20038};
        for (int code : codes) {
            assertEquals(code, ProtocolFactory.createControl(code, EMPTY).getType());
        }
        assertTrue(ProtocolFactory.createControl(20001, EMPTY) instanceof TypeList);
        assertTrue(ProtocolFactory.createControl(20002, EMPTY) instanceof BookList2);
        assertTrue(ProtocolFactory.createControl(20010, EMPTY) instanceof UserInfoControl);
        assertTrue(ProtocolFactory.createControl(20035, EMPTY) instanceof LevelGuide);
        // 20040 is a second fee list.
        assertTrue(ProtocolFactory.createControl(20040, EMPTY) instanceof DCFeeList);
        assertNull(ProtocolFactory.createControl(20002, new byte[0]));
        try {
            ProtocolFactory.createControl(20014, EMPTY);
            fail("a code without a class must not parse");
        } catch (Exception expected) {
        }
    }

    @Test
    public void pageCodesReadTheirPagesFromTheStream() throws Exception {
        BaseControl toast = ProtocolFactory.readControl(30001, utf("{'message':'Saved','yoffset':1}"));
        assertTrue(toast instanceof ToastMessage);
        assertEquals("Saved", ((ToastMessage) toast).getMessage());

        BaseControl popup = ProtocolFactory.readControl(30002, utf("{'title':'Gift','lefttext':'OK','delay':3}"));
        assertTrue(popup instanceof PopupPage);
        assertEquals("OK", ((PopupPage) popup).getLeftText());

        BaseControl page = ProtocolFactory.readControl(30003, utf("{'title':'News','items':"
                + "[{'type':10001,'value':'Hello'},{'type':10003,'imgsrc':'/c/1.png'},{'type':99}]}"));
        assertEquals(30003, page.getType());
        assertEquals("News", ((CommonPage) page).getTitle());
        assertEquals(-1L, ((CommonPage) page).getTimestamp());
        assertEquals(2, ((CommonPage) page).getItems().size());
        assertEquals(10003, ((CommonPage) page).getItems().get(1).getType());
    }

    private static DataInputStream utf(String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(json.replace('\'', '"'));
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }
}
