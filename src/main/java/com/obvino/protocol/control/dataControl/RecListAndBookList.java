/*
 * Reads one JSON payload twice. The first pass takes paging numbers and converts "blist" into
 * BookInfo entries; the second builds a RecItem from the same text to get the recommendation
 * header and its "reclist". Its composite count and images come from the book list, not the
 * recommendations. The type code is 20037.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecListAndBookList implements CompositeControl {
    public RecListAndBookList(byte[] data) throws JSONException {
        String jsonStr = new String(data);
        try {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                total = JsonHelper.getInt("total", jsonObj);
                totalPage = JsonHelper.getInt("totalpage", jsonObj);
                currentPage = JsonHelper.getInt("currentpage", jsonObj);
                parseBookList(jsonObj);
                
                // The text is re-encoded with the default charset that decoded it, so RecItem
                // parses the same JSON. If that parse throws, it is caught below and rethrown with
                // this class's message.
                recList=new RecItem(jsonStr.getBytes());
                
            } catch (JSONException e) {
                throw new JSONException(
                        "!!!!!DCRecListAndBookList解释JSON数据异常!!!!!");
            }
        } finally {
        }
    }

    /**
     * Converts every "blist" element to a BookInfo and assigns the list only when the key is
     * present and not JSON null; otherwise bookList keeps its value, null in a new object.
     */
    public void parseBookList(JSONObject jsonObj) throws JSONException {
        if (!jsonObj.isNull("blist")) {
            JSONArray jsonarray = jsonObj.getJSONArray("blist");
            List<BookInfo> list = new ArrayList<BookInfo>();
            int arrayLen = jsonarray.length();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                BookInfo bookInfo = new BookInfo(obj);
                list.add(bookInfo);
            }
            setBookList(list);
        }
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<BookInfo> getBookList() {
        return bookList;
    }

    /**
     * Gives the same number as getCount, with 0 when no book list was parsed.
     */
    public int getBookCount() {
        return (bookList == null) ? 0 : (bookList.size());
    }

    public void setBookList(List<BookInfo> bookList) {
        this.bookList = bookList;
    }

    @Override
    public int getCount() {
        if (bookList != null)
            return bookList.size();
        return 0;
    }

    @Override
    public ImageControl getImage(int index) {
        // Expects a parsed book list and 0 <= index < getCount(); nothing here checks either.
        BookInfo bookinfo = bookList.get(index);
        return bookinfo.getCover();
    }

    private int total;
    private int totalPage;
    private int currentPage;
    
    private List<BookInfo> bookList;
    private RecItem recList;
    
    /**
     * Returns the recommendation block built from the same payload during construction.
     */
    public RecItem getRecList() {
		return recList;
	}

	@Override
	public int getType() {
        return 20037;
    }
}
