/*
 * Flattens a list of book groups into one row sequence in which each group gives a title row
 * followed by one row per book. groups and itemCount grow only through addGroup. Every position
 * lookup walks the groups from the start, subtracting each group's book count plus one for its
 * title until the position falls inside a group. Title rows get a background chosen by whether the
 * group has a book with free flag 1. Book rows show cover, author/category, price and a free
 * badge, and tapping one opens BookIntroductionActivity for that book.
 */
package com.obvino.limitFree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.adapter.BaseBookAdapter;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class LimitFreeAdapter extends BaseBookAdapter implements View.OnClickListener
{
    private LayoutInflater inflater = null;
    private List<BookList2> groups = new ArrayList<BookList2>();
    /**
     * Running row total: each group adds its book count plus one title row; nothing here decreases
     * it.
     */
    private int itemCount = 0;

    public LimitFreeAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addGroup(BookList2 group)
    {
        groups.add(group);
        itemCount += group.getBookList().size();
        itemCount++;
    }

    @Override
    public int getCount()
    {
       return itemCount;

    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for every position; row data is found through the group walk in the view
        // methods instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Reduces position to an offset inside one group: offset 0 is that group's title (type 1),
     * offsets 1..size are its books (type 0). Example with groups of 3 and 2 books: position 4
     * exceeds 3, becomes 4-3-1=0 in the second group and is a title; position 5 becomes 1 and is a
     * book.
     */
    @Override
    public int getItemViewType(int position)
    {
        int type = 0;
        for (int i = 0; i < groups.size(); i++)
        {
            if (position == 0)
            {
                type = 1; //一级title
                break;
            }
            else
            {
                // Breaking here leaves type 0, a book row inside this group.
                if (position <= groups.get(i).getBookList().size())
                    break;

                position = position - groups.get(i).getBookList().size() - 1;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);

        if (type == 0)
        {
            return getItemView(position, convertView);
        }
        else
        {
            return getTitleView(position, convertView);
        }
    }

    /**
     * Uses the same walk but tests only position <= size, so it finds the right group because
     * getView sends only title positions here, whose reduced offset is 0.
     */
    protected View getTitleView(int position, View convertView)
    {
        BookList2 tmp = null;
        for (int i = 0; i < groups.size(); i++)
        {
            if (position <= groups.get(i).getBookList().size())
            {
                tmp = groups.get(i);
                break;
            }
            else
            {
                position = position - groups.get(i).getBookList().size() - 1;
            }
        }

        // True when at least one book in the group has free flag 1; this selects the light title
        // background, otherwise the dim one.
        boolean hasFee = false;
        for (int i = 0; i < tmp.getBookList().size(); i++)
        {
            if (tmp.getBookList().get(i).getFreeFlag() == 1)
            {
                hasFee = true;
                break;
            }
        }

        // ListView recycles rows per view type, so a non-null convertView here came from this
        // method and already carries a holder with title set.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mb_book_free_time_title, null);
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(com.cs.bd.ad.R.id.title);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(tmp.getTitle());

        if (hasFee)
        {
            holder.title.setBackgroundResource(R.drawable.mb_booklist_tiltle_bg_light);
        }
        else
        {
        	holder.title.setBackgroundResource(R.drawable.mb_booklist_tiltle_bg_dim);
        }

        return convertView;
    }

    protected View getItemView(int position, View convertView)
    {
        BookInfo info = null;
        // Keeps the unreduced position for the last-row divider check, because the walk rewrites
        // position.
        int listPosition = position;
        for (int i = 0; i < groups.size(); i++)
        {
            if (position <= groups.get(i).getBookList().size())
            {
                // Offset 0 is the group's title, so a book at offset k is index k-1 in the group's
                // list.
                info = groups.get(i).getBookList().get(position - 1);
                break;
            }
            else
            {
                position = position - groups.get(i).getBookList().size() - 1;
            }
        }
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mb_book_limit_free_item, null);
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);
            // The listener is set once per new view; onClick reads the book from the holder, which
            // is rebound on every call at the line assigning holder.book.
            convertView.setOnClickListener(this);

            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.title = (TextView) convertView.findViewById(com.cs.bd.ad.R.id.title);
            holder.info = (TextView) convertView.findViewById(com.cs.bd.ad.R.id.info);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.freeIcon = convertView.findViewById(R.id.freeicon);
            holder.divider = convertView.findViewById(R.id.devide);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.book = info;
        if (info.getFreeFlag() == 1)
        {
            // Free books get a struck-through price; setFlags replaces all paint flags with just
            // these two.
            holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG); //中间横线
            holder.freeIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            // Non-free books clear only the strike-through bit and keep other flags; recycled rows
            // may still carry the strike from a free book shown earlier.
            holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.freeIcon.setVisibility(View.GONE);
        }

        holder.title.setText(info.getBookName());
        holder.info.setText(info.getAuthor() + "/" + info.getCategory());
        // The price is cut to an int before the currency string is appended, so 12.9 shows as 12.
        holder.price.setText((int) info.getPrice() + context.getResources().getString(R.string.guli));

        loadImage(holder.cover, R.drawable.mb_default_obvino_cover, info.getCover().getSrc());

        // Only the last row of the whole list hides its divider; INVISIBLE keeps the row height
        // unchanged.
        if (listPosition == getCount() - 1)
        {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        // v is a book row whose tag holds the ViewHolder with the book bound most recently.
        ViewHolder holder = (ViewHolder) v.getTag();
        BookInfo book = holder.book;

        Intent intent = new Intent(context, BookIntroductionActivity.class);
        intent.putExtra("BOOKINFO_KEY", book);
        context.startActivity(intent);
    }

    /**
     * Shared by both row types: title rows fill only title, while book rows fill every view field
     * plus the bound book.
     */
    class ViewHolder
    {
        ImageView cover = null;
        TextView title = null;
        TextView info = null;
        TextView price = null;
        View freeIcon = null;
        View divider = null;

        BookInfo book = null;
    }
}
