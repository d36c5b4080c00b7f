/*
 * Reads a tagged binary book file one way through a StreamReader and serves it as text or image
 * Segments. A first scan (scanHeader, started by isEnd or getCover) hands each '#' tag record to
 * applyOpcode and each '$' data block to readBlock. These fill the titles, the outline arrays,
 * resumeOffset (where content starts) and, for image books, the start offset of every block. open
 * and isReady save and restore that state through a FileState object in the info file. To reach a
 * page, the stream is reopened at resumeOffset when the page is at or behind currentPage, then
 * seekBlocks skips forward and loads the target block into pageData.
 */
package com.jb.text.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvino.GlobalVar;
import com.jb.text.reader.io.InflateUtils;
import com.jb.text.reader.io.StreamReader;
import com.jb.text.reader.model.Segment;
import com.jb.text.reader.model.SegmentPayload;
import com.jb.text.reader.model.BookOutline;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Paged reader for UMD book files.
 * Text books are stored as compressed blocks of fixed size; image books
 * store one picture per block.
 */
public class FilePageSource extends Book {

    /** Total size of the payload; for image books this is the image count. */
    private long totalSize;

    /** Metadata titles, optional. */
    public String[] titles;

    /** Type byte describing the content layout. */
    public byte format;

    /** Absolute offset where the first page block begins. */
    private long resumeOffset;

    /** Scratch buffer for the current compressed page. */
    private byte[] pageData;

    /** Outline entry titles. */
    private String[] pageTexts;

    /** Outline entry offsets (units depend on {@link #format}). */
    private int[] pageOffsets;

    /**
     * Cover decoded from a 0x82 block, sampled toward the portrait screen size; returned by
     * getCover and freed by release and recycle.
     */
    private Bitmap coverBitmap;
    /**
     * Page whose block was read last; -1 means the stream sits at resumeOffset with nothing read,
     * so callers pass the page number itself to seekBlocks as the block count.
     */
    public int currentPage = -1;

    /**
     * Sequential source over the book file; its bytesRead counter gives the absolute file offsets
     * stored in resumeOffset and pageStarts.
     */
    StreamReader reader;
    /**
     * Uncompressed text bytes per page in format 1; byte offsets are halved to get the character
     * positions kept in Segment startLine/endLine.
     */
    private final int blockSize = 0x8000;
    private final int halfBlockSize = 0x4000;
    /**
     * Character index that the next text Segment built by getPageAt receives as endLine, set by
     * getPageByProgress; -1 means none.
     */
    private int pendingIndex;
    /**
     * When true, seekBlocks acts as if a '$' lead byte was already read and takes savedOffset as
     * the block index instead of reading one.
     */
    private boolean pendingSkip;
    private int savedOffset;
    /**
     * Block index read from tag records; in readBlock type 0x84 a block with this index holds
     * outline titles and any other index holds page content.
     */
    private int currentIndex = 0;
    String path;

    // lazily created while scanning
    private Vector<Long> pageStarts;
    /**
     * Length of each image block, appended next to pageStarts only while totalSize is still 0.
     */
    private Vector<Integer> pageSizes;

    /**
     * The file is opened at once; an IOException is only printed, which leaves reader.stream null
     * so scanHeader and seekBlocks return without reading.
     */
    public FilePageSource(int bookId, String path) {
        super(bookId, 3, path);
        pendingIndex = -1;
        this.path = path;
        this.bookId = bookId;
        reader = new StreamReader();
        try {
            reader.stream = new FileInputStream(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the full header scan: allocates nine title slots (applyOpcode fills slots 0 to 7, and
     * only when titles is non-null), scans up to the first content block, then rewinds to
     * resumeOffset. Always returns true.
     */
    @Override
    public boolean isEnd() {
        titles = new String[9];
        scanHeader(false);
        reopenStream();
        return true;
    }

    @Override
    public void open() {
        // Snapshot of the scanned fields; saved before any scan it holds a null titles array,
        // which applyState later rejects.
        FileState state = new FileState(
                this.format,
                this.titles,
                this.totalSize,
                this.resumeOffset,
                this.pageTexts,
                this.pageStarts,
                this.pageOffsets);
        ObjectFileUtil.saveObject(getInfoFile(), state);
    }

    /**
     * Drops the cached info file after a read or decode error; only a regular file is deleted and
     * a delete exception is printed.
     */
    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            try {
                file.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Restores cached state from the info file; returns false when nothing loads, when the loaded
     * object's class name does not end in ".FileState", or when applyState rejects it.
     */
    @Override
    public boolean isReady() {
        Object state = ObjectFileUtil.loadObject(getInfoFile());
        if (state == null) {
            File file = new File(getInfoFile());
            if (file.exists()) {
                file.isFile();
            }
            return false;
        }
        if (!state.getClass().getName().endsWith(".FileState")) {
            return false;
        }
        return applyState((FileState) state);
    }

    /**
     * Takes the state only if it has at least one title, then copies every saved field and rewinds
     * the stream to the restored resumeOffset; pageSizes is not part of the state.
     */
    private boolean applyState(FileState state) {
        if (state.titles != null && state.titles.length > 0) {
            this.format = state.format;
            this.titles = state.titles;
            this.totalSize = state.totalSize;
            this.resumeOffset = state.resumeOffset;
            this.pageTexts = state.pageTexts;
            this.pageStarts = state.pageStarts;
            this.pageOffsets = state.pageOffsets;
            reopenStream();
            return true;
        }
        return false;
    }

    /**
     * Frees only the cover bitmap; the file stream stays open for further reads.
     */
    @Override
    public void release() {
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    /**
     * Pairs each outline title with its offset halved, e.g. 0x10000 becomes 0x8000. Returns null
     * when no titles were read; pageOffsets must be at least as long as pageTexts, which readBlock
     * ensures by sizing pageTexts from it.
     */
    @Override
    public BookOutline getOutline() {
        if (this.pageTexts == null || this.pageTexts.length <= 0) {
            return null;
        }
        BookOutline outline = new BookOutline();
        for (int i = 0; i < this.pageTexts.length; i++) {
            outline.titles.add(this.pageTexts[i]);
            outline.offsets.add(Integer.valueOf(this.pageOffsets[i] >> 1));
        }
        return outline;
    }

    /**
     * Image books index pages straight from the fraction: totalSize 40 and value 0.5 give page 20.
     * Text books go through mapFraction: totalSize 100000 and value 0.5 give byte 50000, page 2,
     * in-page character 8616, kept in pendingIndex for getPageAt to copy into endLine.
     */
    @Override
    public Segment getPageByProgress(float value) {
        if (this.format == 2) {
            return getPageAt(0, (int) (totalSize * value));
        }
        int[] ret = mapFraction(value);
        pendingIndex = ret[2];
        reopenStream();
        return getPageAt(-1, ret[0]);
    }

    /**
     * Takes y as a character position: y << 1 is the byte offset, mapOffset gives the page and
     * in-page character index, and that index is put into endLine. Image books return null.
     */
    @Override
    public Segment hitTest(int x, int y) {
        if (this.format == 2) {
            return null;
        }
        int[] ret = mapOffset(y << 1);
        if (ret == null) {
            return null;
        }
        reopenStream();
        pendingSkip = false;
        Segment mdat = getPageAt(-1, ret[0]);
        mdat.endLine = ret[2];
        return mdat;
    }

    /**
     * Image books report page/totalSize. Text books divide the character position by the character
     * count, capped at 1: totalSize 100000 and lineIdx 25000 give 0.5. Any other format gives 0.
     */
    @Override
    public float getProgress(int pageIdx, int lineIdx) {
        if (this.format == 2) {
            if (totalSize == 0) {
                return 0.0f;
            }
            return ((float) pageIdx) / totalSize;
        }
        if (totalSize == 0) {
            return 0.0f;
        }
        if (this.format == 1) {
            return Math.min(1.0f, ((float) lineIdx) / (totalSize >> 1));
        }
        return 0.0f;
    }

    /**
     * Returns {1-based page, 0-based page, character index within the page, outline slot}. Needs
     * pageOffsets non-null and non-empty. The character index is reduced by 10 when value is
     * exactly 1.0.
     */
    public int[] mapFraction(float value) {
        int[] ret = new int[4];
        int vv = (int) (totalSize * value);
        if (vv > pageOffsets[pageOffsets.length - 1]) {
            ret[3] = pageOffsets.length - 1;
        }
        for (int i = 0; i < pageOffsets.length; i++) {
            if (vv < pageOffsets[i]) {
                ret[3] = i - 1;
                break;
            }
        }
        // E.g. vv 70000 gives page 2, so ret[0] 3, ret[1] 2 and ret[2] (70000 - 65536) / 2 = 2232.
        int page = vv / blockSize;
        ret[0] = page + 1;
        ret[1] = page;
        ret[2] = (vv % blockSize) / 2;
        if (1.0 == value) {
            ret[2] -= 10;
        }
        return ret;
    }

    /**
     * pageIdx must be a valid index into pageOffsets; the stored offset is then mapped like any
     * byte offset.
     */
    public int[] mapPageIndex(int pageIdx) {
        return mapOffset(pageOffsets[pageIdx]);
    }

    /**
     * Same result layout as mapFraction but from a byte offset; returns null when no outline
     * offsets were read. Only ret[0] and ret[2] are read by the callers here.
     */
    public int[] mapOffset(long offset) {
        if (pageOffsets == null) {
            return null;
        }
        int[] ret = new int[4];
        for (int i = 0; i < pageOffsets.length; i++) {
            if (i == pageOffsets.length - 1) {
                ret[3] = i - 1;
                break;
            }
            if (offset < pageOffsets[i]) {
                ret[3] = i - 1;
                break;
            }
            if (offset > pageOffsets[pageOffsets.length - 1]) {
                ret[3] = pageOffsets.length - 1;
            }
        }
        long page = offset / blockSize;
        ret[0] = (int) (1 + page);
        ret[1] = (int) page;
        ret[2] = (int) ((offset % blockSize) / 2);
        return ret;
    }

    /**
     * Image books send page numbers to decodePageSize with the arguments swapped: (0, n) loads
     * page n, (0, 0) loads page 1, and (b, 0) with b non-zero loads page b. For text, a positive
     * bookmark is an outline index whose page and in-page character index replace the requested
     * page.
     */
    @Override
    public Segment getPageAt(int bookmark, int pageIdx) {
        if (this.format == 2) {
            if (bookmark == 0 && pageIdx == 0) {
                pageIdx = 1;
            }
            if (bookmark != 0 && pageIdx == 0) {
                return decodePageSize(bookmark, pageIdx);
            }
            return decodePageSize(pageIdx, bookmark);
        }
        if (totalSize == 0) {
            return null;
        }

        if (pageIdx == 0) {
            pageIdx = 1;
        }
        int index = 0;

        // resolve a bookmark offset (if provided) into the page index map
        if (bookmark > 0) {
            int[] ret = mapPageIndex(bookmark);
            if (ret == null) {
                return null;
            }
            index = ret[2];
            pageIdx = ret[0];
            reopenStream();
        }

        // need to reset the stream if we are jumping backward
        if (currentPage >= pageIdx) {
            reopenStream();
        }

        // determine how far forward we have to walk
        int delta = pageIdx - currentPage;
        // From -1 the stream is at the first content block, so page 5 means reading 5 blocks; from
        // page 3, page 5 means 2 blocks (skip block 4, read block 5).
        int target = (currentPage == -1) ? pageIdx : delta;

        // loads the compressed block for the target page
        seekBlocks(target);
        currentPage = pageIdx;

        // uncompress, then turn a space that follows ')' into a line break
        byte[] data = InflateUtils.inflate(pageData);
        if (data == null) {
            return null;
        }

        // Every byte pair 0x29 0x20 becomes 0x0A 0x00: the 0x29 byte itself turns into the newline
        // and the byte after it becomes 0.
        boolean flag = false;
        for (int j = 0; j < data.length; j++) {
            if (flag) {
                if (data[j] == 32) {
                    data[j - 1] = 10;
                    data[j] = 0;
                }
                flag = false;
            }
            if (data[j] == 41) {
                flag = true;
                continue;
            }
        }

        // The compressed buffer is released; the next request loads a fresh block through
        // seekBlocks.
        pageData = null;
        byte[] content;
        // Byte offset where this page starts, e.g. page 3 starts at 65536.
        int offset = (pageIdx - 1) * blockSize;

        // clip the final page to the total text size
        if (offset + data.length > totalSize) {
            // E.g. totalSize 70000 on page 3 keeps only 70000 - 65536 = 4464 bytes.
            content = new byte[(int) (totalSize - offset)];
            System.arraycopy(data, 0, content, 0, content.length);
        } else {
            content = data;
        }
        if (content != null) {
            content = InflateUtils.encodeUtf8Stream(content);
        }
        String text;
        try {
            text = new String(content, "UTF-8");
        } catch (Exception e) {
            // A decode failure discards the cached info so the state is not reused.
            deleteFile(getInfoFile());
            return null;
        }
        Segment mdat = new Segment(bookId, -1, currentPage, 1, text);
        // Character position of the page start, e.g. byte 65536 gives 32768.
        mdat.startLine = offset / 2;
        if (bookmark > 0) {
            mdat.endLine = index;
        }
        // pendingIndex overrides the bookmark index and is cleared so it applies to one page only.
        if (pendingIndex != -1) {
            mdat.endLine = pendingIndex;
            pendingIndex = -1;
        }
        return mdat;
    }

    /**
     * Reopening is the only way back, since reading goes one way; bytesRead is reset so offsets
     * stay absolute from file start, and currentPage -1 tells callers the cursor is at the first
     * content block. Errors are only printed.
     */
    private synchronized void reopenStream() {
        try {
            if (reader.stream != null) {
                reader.stream.close();
            }
            reader.stream = new FileInputStream(new File(path));
            reader.bytesRead = 0;
            reader.skip(resumeOffset);
            currentPage = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads an image page's size without decoding pixels (inJustDecodeBounds) and wraps width and
     * height in a type 4 Segment. Locks the same monitor as renderPage and reopenStream, so cursor
     * moves in these do not interleave.
     */
    private Segment decodePageSize(int bookmark, int pageIdx) {
        synchronized (this) {
            try {
                // we only ever read sequentially; reopen if the requested
                // page is behind the current cursor.
                if (currentPage >= bookmark) {
                    reopenStream();
                }

                int delta = bookmark - currentPage;
                int target = (currentPage == -1) ? bookmark : delta;

                seekBlocks(target);
                if (pageData == null) {
                    return null;
                }
                currentPage = bookmark;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(pageData, 0, pageData.length, options);

                Segment mdat = new Segment(
                        bookId,
                        bookmark,
                        pageIdx,
                        4,
                        new SegmentPayload(options.outWidth, options.outHeight, null));

                return mdat;
            } catch (Exception ex) {
                deleteFile(getInfoFile());
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Decodes the image of page bookmark, sampled toward the portrait screen size from
     * GlobalVar.screenDisplay; the decoded buffer is released afterwards and any error drops the
     * cached info and returns null.
     */
    @Override
    public Bitmap renderPage(Object userData, int width, int height, int bookmark, int pageIdx) {
        synchronized (this) {
            try {
                if (currentPage >= bookmark) {
                    reopenStream();
                }

                int delta = bookmark - currentPage;
                int target = (currentPage == -1) ? bookmark : delta;

                seekBlocks(target);
                if (pageData == null) {
                    return null;
                }
                currentPage = bookmark;
                int expectedWidth = GlobalVar.screenDisplay.x;
                int expectedHeight = GlobalVar.screenDisplay.y;
                // use portrait orientation: width is the smaller side
                if (expectedWidth > expectedHeight) {
                    // XOR swap without a temporary: a 1920x1080 screen becomes width 1080, height
                    // 1920.
                    expectedWidth = expectedHeight ^ expectedWidth;
                    expectedHeight = expectedHeight ^ expectedWidth;
                    expectedWidth = expectedWidth ^ expectedHeight;
                }

                final BitmapFactory.Options uf = new BitmapFactory.Options();

                uf.inJustDecodeBounds = false;
                uf.inSampleSize = computeSampleSize(this.pageData, expectedWidth, expectedHeight);
                Bitmap bmp = BitmapFactory.decodeByteArray(
                        pageData,
                        0,
                        pageData.length,
                        uf);
                pageData = null;
                return bmp;
            } catch (Exception ex) {
                deleteFile(getInfoFile());
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The current page number is seg.getDepth() for text and seg.getEndOffset() for images;
     * returns null at the last page.
     */
    @Override
    public Segment getNextPage(Segment seg) {
        if (seg == null) {
            return null;
        }
        int index = seg.getDepth();
        if (this.format == 2) {
            index = seg.getEndOffset();
        }
        if (index < getPageCount()) {
            return getPageAt(0, index + 1);
        }
        return null;
    }

    /**
     * Returns null on page 1 or lower, otherwise loads the page before.
     */
    @Override
    public Segment getPrevPage(Segment seg) {
        if (seg == null) {
            return null;
        }
        int index = seg.getDepth();
        if (this.format == 2) {
            index = seg.getEndOffset();
        }
        if (index > 1) {
            return getPageAt(0, index - 1);
        }
        return null;
    }

    /**
     * True only on the first page, read from the same value getNextPage uses for the format.
     */
    @Override
    public boolean canDraw(Segment seg) {
        if (seg == null) {
            return false;
        }
        if (this.format == 2) {
            return seg.getEndOffset() == 1;
        }
        return seg.getDepth() == 1;
    }

    /**
     * True only on the last page as counted by getPageCount.
     */
    @Override
    public boolean isPageRendered(Segment seg) {
        if (seg == null) {
            return false;
        }
        if (this.format == 2) {
            return seg.getEndOffset() == this.getPageCount();
        }
        return seg.getDepth() == this.getPageCount();
    }

    /**
     * Compares getDepth for every format and expects a non-null segment.
     */
    @Override
    public boolean hasPage(Segment seg) {
        return seg.getDepth() == this.getPageCount();
    }

    /**
     * Finds the outline entry whose range holds the position. For text, offset is lineIdx * 2 with
     * a tolerance of 1, so offsets {0, 1000, 5000} and lineIdx 800 (offset 1600) select entry 1.
     * For images, bookmark is the page and the title gets "(entry/page within entry)": offsets {0,
     * 10, 20} and page 12 give title 1 plus "(2/2)".
     */
    @Override
    public String getPageTitle(int bookmark, int lineIdx) {
        int offset = 0;
        if (this.format == 2) {
            offset = bookmark;
            lineIdx = 0;
        } else {
            offset = lineIdx << 1;
            lineIdx = 1;
        }
        if (this.pageOffsets != null && this.pageOffsets.length != 0) {
            int len = this.pageOffsets.length;
            // Past the last offset the last entry is used; for images page 25 with offsets {0, 10,
            // 20} gives "(3/5)".
            if (offset + lineIdx > this.pageOffsets[len - 1]) {
                if (this.format == 2) {
                    return this.pageTexts[len - 1] + "(" + len + "/" + (offset - this.pageOffsets[len - 1]) + ")";
                }
                return this.pageTexts[len - 1];
            }

            for (int i = 0; i < len - 1; i++) {
                if (offset + lineIdx > this.pageOffsets[i]
                        && offset <= this.pageOffsets[i + 1] - lineIdx) {
                    if (this.format == 2) {
                        return this.pageTexts[i] + "(" + (i + 1) + "/" + (offset - this.pageOffsets[i]) + ")";
                    }
                    return this.pageTexts[i];
                }
            }
        } else if (this.titles != null) {
            if (this.format == 2) {
                return this.titles[0] + "(1/" + offset + ")";
            }
            return this.titles[0];
        }
        return null;
    }

    /**
     * Same range search as getPageTitle, returning the outline entry index, the last entry past
     * the end, or -1 when no entry matches or no outline exists.
     */
    @Override
    public int getPageIndex(int bookmark, int lineIdx) {
        int offset = 0;
        int pageSize = 0;
        if (this.format == 2) {
            pageSize = 0;
            offset = bookmark;
        } else {
            offset = lineIdx << 1;
            pageSize = 1;
        }
        if (this.pageOffsets != null && this.pageOffsets.length != 0) {
            int len = this.pageOffsets.length;
            if (offset + pageSize > this.pageOffsets[len - 1]) {
                return len - 1;
            }

            for (int i = 0; i < len - 1; i++) {
                if (offset + pageSize > this.pageOffsets[i] && offset <= this.pageOffsets[i + 1] - pageSize) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * After this reader is null, so seekBlocks and scanHeader return without reading; the cover is
     * freed and the cursor marked unread.
     */
    @Override
    public void recycle() {
        try {
            if (reader != null) {
                reader.close();
                this.reader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            this.coverBitmap = null;
        }
        currentPage = -1;

    }

    /** Walks block headers until {@code count} blocks have been consumed. */
    private void seekBlocks(int count) {
        if (this.reader == null || this.reader.stream == null) {
            return;
        }
        boolean flag = false;
        try {
            byte b = 0;
            int val = 0;
            if (!pendingSkip) {
                b = reader.readByte();
                val = 0;
            } else {
                val = savedOffset;
                b = 0x24;
            }
            int len;
            while (true) {
                if (b == 0x23) {
                    while (b == 0x23) {
                        flag = false;
                        short type = reader.readShort();
                        // end of block type
                        if (type == 0x81) {
                            return;
                        }
                        reader.skip(1);
                        int keyLen = reader.readByte();
                        // The record length byte includes 5 bytes of record header, so the rest is
                        // the payload length.
                        keyLen -= 5;
                        applyOpcode(type, keyLen);
                        // After 0x87 no new lead byte is read, so the outer loop reads the next
                        // record type directly.
                        if (type == 0x87) {
                            break;
                        }
                        switch (type) {
                            case 0x0a:// current block index
                                currentIndex = reader.readInt();
                                break;
                            // skip the next 16 bytes
                            case 0xf1:
                                reader.skip(16);
                                break;
                            default:
                                break;
                        }
                        b = reader.readByte();
                    }
                } else if (b == 0x24) {
                    while (b == 0x24) {
                        count--;
                        if (!pendingSkip) {
                            val = reader.readInt();
                        } else {
                            pendingSkip = false;
                        }
                        // The block length includes 9 header bytes: the '$' byte and two four-byte
                        // ints.
                        len = reader.readInt() - 9;
                        if (count > 0) {
                            reader.skip(len);
                            b = reader.readByte();
                        } else {
                            // Text content is read as type 0x84 and image content as type 0x0e.
                            if (format == 1) {
                                readBlock(0x84, val, len);
                            } else {
                                readBlock(0x0e, val, len);
                            }
                            flag = true;
                            break;
                        }
                    }

                } else {
                    return;
                }
                if (flag) {
                    break;
                }
            }
        } catch (IOException e) {
            deleteFile(getInfoFile());
            e.printStackTrace();
        }
    }

    /**
     * Reads the payload of one tag record; len is the payload length, used by the string tags. Tag
     * 0x01 sets format to 1 for text and 2 for anything else. Tags 0x02 to 0x09 fill titles[0] to
     * titles[7] only if titles was allocated. Index tags update currentIndex.
     */
    private void applyOpcode(short opcode, int len) throws IOException {
        switch (opcode) {
            case 0x01:// book type: 1 for text, otherwise images
                byte result = reader.readByte();
                if (result == 1) {
                    this.format = 1;
                } else {
                    this.format = 2;
                }
                reader.skip(2);
                break;
            case 0x0b:// total text length
                this.totalSize = reader.readInt();
                break;
            case 0x02:// title and metadata strings
                String title = reader.readString(len);
                if (this.titles != null) {
                    this.titles[0] = title;
                }
                break;
            case 0x03:
                title = reader.readString(len);
                if (this.titles != null) {
                    this.titles[1] = title;
                }
                break;
            case 0x04:
                title = reader.readString(len);
                if (this.titles != null) {
                    this.titles[2] = title;
                }
                break;
            case 0x05:
                title = reader.readString(len);
                if (this.titles != null) {
                    this.titles[3] = title;
                }
                break;
            case 0x06:
                title = reader.readString(len);
                if (this.titles != null) {
                    this.titles[4] = title;
                }
                break;
            case 0x07:
                title = reader.readString(len);
                if (this.titles != null) {
                    this.titles[5] = title;
                }
                break;
            case 0x08:
                title = reader.readString(len);
                if (this.titles != null) {
                    this.titles[6] = title;
                }
                break;
            case 0x09:
                title = reader.readString(len);
                if (this.titles != null) {
                    this.titles[7] = title;
                }
                break;
            case 0x81:
            case 0x83:
            case 0x84:
                currentIndex = reader.readInt();
                break;
            case 0x0e:
                currentIndex = reader.readByte();
                break;
            case 0x82:
                reader.skip(1);
                currentIndex = reader.readInt();
                break;
            default:
                // ignore unknown tags
                break;
        }
    }

    /**
     * Handles one '$' block of len payload bytes according to type; only page content loaded under
     * type 0x84 returns true.
     */
    private boolean readBlock(int type, int nblok, int len) throws IOException {

        boolean flag = false;
        switch (type) {
            case 0x84: {
                // A block index other than currentIndex is compressed page text, copied in
                // 512-byte steps into pageData. Image books return false here without reading.
                if (nblok != currentIndex) {
                    if (format == 2) {
                        return false;
                    }
                    byte[] temp = new byte[512];
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    if (len > temp.length) {
                        int step = temp.length;
                        int stepLen;
                        while (len > step) {
                            stepLen = reader.read(temp, 0, step);
                            // A short read keeps what arrived and sets len to 0, so the final read
                            // asks for nothing more.
                            if (stepLen != step) {
                                stream.write(temp, 0, stepLen);
                                len = 0;
                                break;
                            }
                            stream.write(temp, 0, step);
                            len -= step;
                        }
                        stepLen = reader.read(temp, 0, len);
                        stream.write(temp, 0, stepLen);
                    } else {
                        int stepLen = reader.read(temp, 0, len);
                        stream.write(temp, 0, stepLen);
                    }
                    stream.flush();
                    this.pageData = stream.toByteArray();
                    stream.close();
                    flag = true;
                    break;
                }
                // The block with currentIndex holds one title per outline offset: a length byte
                // halved to a character count (negative becomes 0), then that many chars.
                // pageOffsets must already be read from a 0x83 block.
                pageTexts = new String[pageOffsets.length];
                for (int i = 0; i < pageOffsets.length; i++) {
                    int slen = reader.readByte();
                    slen >>= 1;
                    if (slen < 0) {
                        slen = 0;
                    }
                    StringBuffer sb = new StringBuffer(slen);
                    for (int j = 0; j < slen; j++) {
                        sb.append(reader.readChar());
                    }
                    pageTexts[i] = sb.toString();
                }
            }
            break;
            case 0x81:
                reader.skip(len);
                break;
            case 0x83:
                checkBlockLength(len);
                // The payload is a list of four-byte offsets, e.g. 40 bytes give 10 entries.
                int count = len >> 2;
                pageOffsets = new int[count];
                for (int i = 0; i < pageOffsets.length; i++) {
                    this.pageOffsets[i] = reader.readInt();
                }
                break;
            case 0x82:// cover image
                // Only the first cover is decoded; later cover blocks are skipped.
                if (coverBitmap == null) {
                    checkBlockLength(len);
                    byte[] data = new byte[len];
                    reader.read(data);
                    int expectedWidth = GlobalVar.screenDisplay.x;
                    int expectedHeight = GlobalVar.screenDisplay.y;
                    if (expectedWidth > expectedHeight) {
                        expectedWidth = expectedHeight ^ expectedWidth;
                        expectedHeight = expectedHeight ^ expectedWidth;
                        expectedWidth = expectedWidth ^ expectedHeight;
                    }
                    final BitmapFactory.Options uf = new BitmapFactory.Options();
                    uf.inJustDecodeBounds = false;
                    uf.inSampleSize = computeSampleSize(data, expectedWidth, expectedHeight);
                    coverBitmap = BitmapFactory.decodeByteArray(
                            data,
                            0,
                            data.length,
                            uf);

                } else {
                    reader.skip(len);
                }
                break;
            // content block: record its position and read it
            case 0x0e:
                if (pageSizes == null) {
                    pageSizes = new Vector<Integer>();
                }
                checkBlockLength(len);
                int nlen = len;
                if (pageStarts == null) {
                    pageStarts = new Vector<Long>();
                }
                Integer iObj = nlen;
                // bytesRead is already past the 9-byte header, so this is the offset of the image
                // data.
                Long lObj = reader.bytesRead;
                // Positions are recorded only while totalSize is 0, during the first scan;
                // scanHeader then sets totalSize to the image count so later seekBlocks reads do
                // not append again.
                if (totalSize == 0) {
                    pageSizes.addElement(iObj);
                    pageStarts.addElement(lObj);
                }
                pageData = new byte[iObj.intValue()];
                reader.read(pageData);

            default:
                break;
        }

        return flag;
    }

    /** Ensures a block length is non-negative and fits in the rest of the file. */
    private void checkBlockLength(int len) throws IOException {
        long remaining = new File(path).length() - reader.bytesRead;
        if (len < 0 || len > remaining) {
            throw new IOException("Invalid block length: " + len);
        }
    }

    /**
     * Checks the leading four-byte value, then reads each '#' tag record followed by its '$'
     * blocks. For text books it stops at the first content block after setting resumeOffset,
     * unless coverOnly, in which case it reads on to reach the cover. For image books every block
     * position is recorded. IO errors drop the cached info.
     */
    private void scanHeader(boolean coverOnly) {
        try {
            if (this.reader == null || this.reader.stream == null) {
                return;
            }
            if (0xDE9A9B89 != reader.readInt()) {
                reader.close();
                return;
            }
            byte value = reader.readByte();
            boolean flag = false;
            // 35 : is flag
            while (value == 0x23) {
                short type = reader.readShort();
                reader.skip(1);
                int len = reader.readByte();
                len -= 5;
                applyOpcode(type, len);
                if (type == 0x87) {
                    break;
                }
                switch (type) {
                    case 0x000a:
                        currentIndex = reader.readInt();
                        type = 0x0084;
                        break;
                    case 0x00f1:
                        reader.skip(16);
                        type = 0x0084;
                        break;
                    default:
                        break;
                }

                value = reader.readByte();
                // An optional 0x01 byte may precede the next lead byte and is skipped.
                if (value == 1) {
                    value = reader.readByte();
                }
                // block entries start with '$'
                while (value == '$') {
                    // Block Index
                    int val = reader.readInt();
                    // Block Unit Length
                    len = reader.readInt() - 9;

                    // resumeOffset points back at the '$' of the first content block: a bytesRead
                    // of 1209 gives 1200.
                    if (!flag && type == 0x0084 && format == 1 && val != currentIndex) {
                        resumeOffset = reader.bytesRead - 9;
                        if (!coverOnly) {
                            return;
                        }
                        flag = true;
                    }
                    if (format == 2 && !flag && type == 0x000e) {
                        resumeOffset = reader.bytesRead - 9;
                        flag = true;
                    }
                    // In image books, blocks whose index differs from currentIndex are read as
                    // image blocks and so recorded in pageStarts.
                    if (type == 0x0084 && format == 2 && val != currentIndex) {
                        type = 0x000e;
                    }
                    if (type == 0x000f && !flag) {
                        resumeOffset = reader.bytesRead - 9;
                        flag = true;
                        type = 0x000e;
                    }
                    readBlock(type, val, len);
                    value = reader.readByte();
                    if (value == 1) {
                        value = reader.readByte();
                    }
                }
            }

        } catch (IOException e) {
            deleteFile(getInfoFile());
            e.printStackTrace();
        }

        // For image books totalSize becomes the number of images found.
        if (pageStarts != null) {
            totalSize = pageStarts.size();
        }
    }

    /**
     * Returns the cached cover or runs a cover-only scan from the current stream position, storing
     * any decoded cover in CoverCache.
     */
    @Override
    public Bitmap getCover() {
        if (this.coverBitmap != null) {
            return this.coverBitmap;
        }
        int expectedWidth = GlobalVar.screenDisplay.x / 3;
        int expectedHeight = GlobalVar.screenDisplay.y / 3;
        scanHeader(true);
        if (this.coverBitmap != null) {
            CoverCache.getInstance().saveCover(this.bookId, this.coverBitmap);
            return this.coverBitmap;
        }
        return null;
    }

    /**
     * Computes a sampling ratio so the decoded bitmap roughly fits the
     * requested width and height.
     */
    public static int computeSampleSize(byte[] imgData, int expectedWidth, int expectedHeight) {
        int sampleSize = 1;
        if (imgData == null) {
            return sampleSize;
        }
        BitmapFactory.Options uf = new BitmapFactory.Options();
        uf.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imgData, 0, imgData.length, uf);
        if (uf.outWidth > 0 && uf.outHeight > 0) {
            int scale = Math.max(uf.outWidth / expectedWidth, uf.outHeight / expectedHeight);
            if (scale > 0) {
                sampleSize = scale;
            }
        }
        return sampleSize;
    }

    /**
     * Image books count recorded blocks; text books round totalSize up to whole blocks: 70000
     * bytes give 3 pages, 65536 bytes give 2.
     */
    public int getPageCount() {
        if (this.format == 2) {
            if (this.pageStarts != null) {
                return this.pageStarts.size();
            }
            return 0;
        }
        if (totalSize % blockSize == 0) {
            return (int) (totalSize / blockSize);
        }
        return (int) (totalSize / blockSize + 1);
    }
}
