package com.obvino.protocol.control.dataControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obvino.protocol.data.SimpleComment;
import com.obvino.protocol.data.UpdateInfo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store's list blocks, parsed from the JSON the server sends. */
@RunWith(RobolectricTestRunner.class)
public class ListParsersTest {

    private static byte[] json(String text) {
        return text.replace('\'', '"').getBytes();
    }

    @Test
    public void bookListReadsEntriesAndTheirCovers() throws Exception {
        BookList list = new BookList(json("{'title':'New books','total':2,'totalpage':1,'currentpage':1,"
                + "'softlist':[{'title':'River Song','href':'books.test/1','imgid':'c1','imgsrc':'/c/1.png','grains':3},"
                + "{'title':'Hill Road','ver':'2'}]}"));
        assertEquals(1, list.getCurrentPage());
        assertEquals(2, list.getCount());
        UpdateInfo first = list.getSoftList().get(0);
        assertEquals("River Song", first.getTitle());
        assertEquals("http://books.test/1", first.getHref());
        assertEquals(3, first.getGrains());
        assertEquals("c1", list.getImage(0).getImageId());
        assertEquals("/c/1.png", list.getImage(0).getSrc());
        // Missing fields read as empty values, not null.
        UpdateInfo second = list.getSoftList().get(1);
        assertEquals("", second.getInfo());
        assertEquals(0, second.getGrains());
        assertEquals("http://", second.getHref());
    }

    @Test
    public void bookListWithoutEntriesCountsNone() throws Exception {
        BookList list = new BookList(json("{'title':'Empty','softlist':null}"));
        assertNull(list.getSoftList());
        assertEquals(0, list.getCount());
        assertEquals(0, list.getTotalPage());
    }

    @Test
    public void commentListReadsCommentsAndPaging() throws Exception {
        CommentList list = new CommentList(json("{'bookid':7,'total':21,'totalpage':3,'currentpage':2,"
                + "'commentlist':[{'username':'ann','pubtime':'2026-12-01','content':'Good'},{'content':'No name'}]}"));
        assertEquals(3, list.getTotalPage());
        assertEquals(2, list.getCurrentPage());
        SimpleComment first = list.getComments().get(0);
        assertEquals("ann", first.getUsername());
        assertEquals("Good", first.getContent());
        assertEquals("", list.getComments().get(1).getUsername());
        assertNull(new CommentList(json("{'total':0}")).getComments());
    }

    @Test
    public void aFieldOfTheWrongTypeFailsTheWholeBlock() {
        try {
            new CommentList(json("{'total':'many'}"));
            fail("a text where a number belongs must not parse");
        } catch (JSONException e) {
            assertEquals("!!!!!DCCommentList解释JSON数据异常!!!!!", e.getMessage());
        }
    }
}
