/*
 * Turns a tap on a reader page into an action. Remarks come first: a tap on a remark with text
 * opens a tip, and a tap on text covered by a note opens that note's popup. Otherwise, only on
 * pages that contain images, the tapped run is found and a URL-style command built from it is
 * handed to ProtocolHandler.handleUrlSimple. The x and y arguments are the page's offset on
 * screen; they are subtracted from the event to get page coordinates and added back to anchor
 * popups.
 */
package com.jb.page;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.obvino.DialogHost;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.data.NoteInfo;
import com.obvino.util.UrlParams;
import com.jb.book.render.ReaderControl;
import com.jb.f.layout.EmptyText;
import com.jb.f.layout.GlyphPosition;
import com.jb.f.layout.TextLayout;
import com.jb.f.layout.TextLine;
import com.jb.f.layout.TextPage;
import com.jb.f.layout.TextRun;
import com.jb.f.layout.TextRunGroup;
import com.jb.f.layout.VerticalText;
import com.jb.reader.view.PageReadView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class TouchHandler {

    /**
     * Searches depth-first in line order, and the first hit wins. A group run (kind 7) is searched
     * through the lines of each member run; any other run matches only if it has trailing text and
     * the line contains the point.
     */
    private static TextRun findSegmentAt(List<TextLine>lines, float x, float y) {
        if (lines == null || lines.size() == 0) {
            return null;
        }

        for (TextLine line : lines) {
            TextRun r = line.owner;

            if (r.getKind() == 7) {
                List<TextRun> runs = ((TextRunGroup) r).measureMaxWidth();
                for (TextRun gr : runs) {
                    TextRun cr = findSegmentAt(gr.getLines(), x, y);
                    if (cr != null) {
                        return cr;
                    }
                }
            } else {
                if (r.hasTrailingText() && line.contains(x, y)) {
                    return r;
                }
            }
        }
        return null;
    }

    public static boolean handleTap(TextPage textPage, MotionEvent ev, int x, float y) {

        // first, handle remark selection
        if (handleTapOnLine(textPage, ev, x, y)) {
            return true;
        }

        float lx = ev.getX();
        float ly = ev.getY();

        // Page-local coordinates, truncated to whole pixels.
        lx = (int) (lx - x);
        ly = (int) (ly - y);

        // Pages without images never dispatch a command from a tap.
        if (!textPage.getContainsImage()) {
            if (TextPage.debugBorders) {
                Toast.makeText(PageReadView.getInstance().getContext(), R.string.reader_1, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        // Line positions are in content coordinates, so the tap's y is converted first.
        ly = textPage.toContentY(ly);
        TextRun target = findSegmentAt(textPage.getItems(), lx, ly);

        if (target == null) {
            return false;
        }

        target.setAlignmentOverride(11);
        String data = null;

        List<TextLine> lines = target.getLines();

        // Kind 9 builds a tip command: msg is the decoded text, and the anchor is the first line's
        // horizontal centre and its top and bottom in screen coordinates. For example, left 100,
        // content width 200 and page offset 0 give x 200.
        if (target.getKind() == 9) {
            EmptyText er = (EmptyText) target;

            data = UrlParams.newUrl(-1191);
            data = UrlParams.setParam(data, "msg", URLDecoder.decode(er.measureMaxWidth()));

            TextLine firstLine = lines.get(0);
            float aX = firstLine.left + firstLine.contentWidth / 2.0F;
            float aY1 = textPage.toScreenY(firstLine.top);
            float aY2 = aY1 + firstLine.height;

            aX += x;
            aY1 += y;
            aY2 += y;

            data = UrlParams.setParam(data, "x", aX);
            data = UrlParams.setParam(data, "y1", aY1);
            data = UrlParams.setParam(data, "y2", aY2);

        } else if (target.getKind() == 4) {
            // Kind 4 uses the run's decoded trailing text, adds outx only for funid -1190 when it
            // is missing, and always sets alt.
            data = target.getTrailingText();
            data = URLDecoder.decode(data);

            // 垂直文方案, 必须修改outx为垂直文展示的宽度.
            if (UrlParams.getInt(data, "funid") == -1190
                    && !data.contains("outx")) {
                data = UrlParams.setParam(data, "outx", ((VerticalText) target).getImagePath());
            }

            // for vertical text, alignment remarks
            data = UrlParams.setParam(data, "alt", ((VerticalText) target).measureLineHeight());
        } else {
            // Any other run dispatches its decoded trailing text unchanged.
            data = target.getTrailingText();
            data = URLDecoder.decode(data);
        }

        ProtocolHandler.handleUrlSimple((DialogHost) PageReadView.getInstance().getContext(), null, data, 0);
        return true;
    }

    private static boolean handleTapOnLine(TextPage textPage, MotionEvent ev, float x, float y) {
        float lx = ev.getX();
        float ly = ev.getY();

        lx = (int) (lx - x);
        ly = (int) (ly - y);

        List<NoteInfo> remark = textPage.getNotes();
        // With no notes on the page, any open popup is closed and the tap goes on to run handling.
        if (remark == null || remark.size() == 0) {
            RemarkSelector.dismissPopup();
            return false;
        }

        RectF retbox = new RectF();
        NoteInfo selected = RemarkSelector.getInstance().findRemarkAt(textPage, lx, ly, retbox);
        if (selected != null && selected.hasRemark()) {
            if (showTipAt(selected, retbox, x, y)) {
                return true;
            }
        }

        // When no remark with text was hit, a glyph position found at the tap leads on to the note
        // lookup.
        GlyphPosition pos = RemarkSelector.getInstance().findHandle(textPage, lx, ly, true);
        // popup text selection
        if (pos != null) {
            return handleLineTap(textPage, remark, pos, x, y);
        }

        RemarkSelector.dismissPopup();
        return false;
    }

    private static boolean showTipAt(NoteInfo selected, RectF retbox, float x, float y) {
        // The anchor is the box's horizontal centre and its top and bottom, shifted by the page
        // offset.
        float aX = retbox.left + retbox.width() / 2;
        float aY1 = retbox.top + y;
        float aY2 = aY1 + retbox.height();

        aX += x;

        String data = null;
        data = UrlParams.newUrl(-1191);
        data = UrlParams.setParam(data, "msg", selected.getRemark());
        data = UrlParams.setParam(data, "x", aX);
        data = UrlParams.setParam(data, "y1", aY1);
        data = UrlParams.setParam(data, "y2", aY2);
        data = UrlParams.setParam(data, "tipType", 1);
        // outx carries the note's where clause URL-encoded so it can sit inside the command as one
        // parameter.
        data = UrlParams.setParam(data, "outx", URLEncoder.encode(selected.toWhereClause()));
        ProtocolHandler.handleUrlSimple((DialogHost) PageReadView.getInstance().getContext(), null, data, 0);
        return true;
    }

    private static boolean handleLineTap(TextPage textPage, List<NoteInfo> remark, GlyphPosition pos, float x, float y) {
        TextLine line = pos.line.line;
        // Character index within the chapter: the line's start plus the glyph index, less the
        // run's text start, plus its top offset, plus the segment's start line in async mode.
        int charIndex = line.startIndex + pos.index - line.owner.getTextStart() + line.owner.getTopOffset() +
                (ReaderControl.asyncMode ? line.owner.getContext().position.startLine : 0);

        // find remark first
        NoteInfo selected = null;
        int chapterIndex = textPage.getSource().position.getEndOffset();
        int segmentChapterIndex = textPage.getSource().position.getDepth();

        for (NoteInfo ri : remark) {

            // A note counts if its sync status is 2 or it matches this segment, and the index lies
            // within its range, inclusive at both ends: begin 10, end 20 and chapter offset 100
            // cover 110 to 120. The first match wins.
            if (ri.getSyncStatus() == 2 || ri.matchesSegment(chapterIndex, segmentChapterIndex)) {
                if (charIndex >= ri.getBeginIndex() + ri.getCharIndexInChapter() &&
                        charIndex <= ri.getEndIndex() + ri.getCharIndexInChapter()) {
                    selected = ri;
                    break;
                }
            }
        }

        if (selected == null) {
            RemarkSelector.dismissPopup();
            return false;
        }

        TextLayout layout = pos.line.paragraph;
        // Popup anchors come from the glyphs at the note's first and last characters.
        GlyphPosition startPos =
                RemarkSelector.findNodeAt(layout, selected.getBeginIndex() + selected.getCharIndexInChapter());
        GlyphPosition endPos =
                RemarkSelector.findNodeAt(layout, selected.getEndIndex() + selected.getCharIndexInChapter());
        PointF startPoint = RemarkSelector.computeTopAnchor(startPos, endPos);
        PointF endPoint = RemarkSelector.computeBottomAnchor(startPos, endPos);

        List<NoteInfo> list = new ArrayList<NoteInfo>();

        list.add(selected);
        RemarkSelector.showRemarkPopup(list, startPoint, endPoint, x, y, true, 1);

        return true;
    }

}
