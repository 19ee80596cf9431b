/*
 * Binds a list of magazine issues to the rows of a ListView. Each row shows an issue label, a
 * description and a cover image, with text in a font loaded from the app's assets. getView keeps a
 * holder in each row's tag, so findViewById runs only when a row is first inflated. Issues with
 * ids 1 to 66 use covers bundled as drawables, and any other id has its large cover fetched by
 * Picasso. getCount and getItem read the caller's list directly.
 */
package com.elradex.adlmagazine;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MagazineAdapter extends ArrayAdapter<MagazineModel> {

    /**
     * Shared by all rows and set in getView only when a row is inflated. A row must be inflated
     * before any can be recycled, so the font is loaded before it is first applied.
     */
    Typeface myfont;
    /**
     * Asset file name of the font that getFont loads.
     */
    public static final String FONT_MOBILY = "GE_SS.OTF";

    /**
     * Does no caching, so every call loads the asset again; getView calls it once per inflated
     * row.
     */
    public static Typeface getFont(Context c, String name) {
        return Typeface.createFromAsset(c.getAssets(), name);
    }

    /**
     * The same list handed to the superclass. getCount, getItem and getView index into it
     * directly, so positions must stay below its size.
     */
    private List<MagazineModel> magazinelist;
    private Context context;

    /**
     * The layout given to super is the same one getView inflates for new rows.
     */
    public MagazineAdapter(List<MagazineModel> magazinelist, Context ctx) {
        super(ctx, R.layout.adapter_magazine, magazinelist);
        this.magazinelist = magazinelist;
        this.context = ctx;
    }

    /**
     * The row count equals the list size, so an empty list shows no rows.
     */
    public int getCount() {
        return magazinelist.size();
    }

    public MagazineModel getItem(int position) {
        return magazinelist.get(position);
    }

    /**
     * convertView is null when the ListView has no row to recycle. Only then is a layout inflated,
     * the font loaded and a holder attached.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            myfont = getFont(getContext(), FONT_MOBILY);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            MagazineHolder holder = new MagazineHolder();

            // parent supplies the layout params, but attachToRoot is false because the ListView
            // adds the returned row itself.
            rowView = inflater.inflate(R.layout.adapter_magazine, parent, false);

            holder.magazineID = rowView.findViewById(R.id.MagazineID);
            holder.magazineDesc = rowView.findViewById(R.id.Description);
            holder.icon = rowView.findViewById(R.id.serviceicon);

            // Storing the holder as the tag lets recycled rows skip the three view lookups.
            rowView.setTag(holder);
        }
        // Every row, new or recycled, is rebound from here on. Both texts and the icon are set in
        // every branch, so nothing from the row's previous item stays visible.
        MagazineHolder holder = (MagazineHolder) rowView.getTag();
        MagazineModel magazine = magazinelist.get(position);
        // The label is a fixed Arabic word followed by the numeric id; for example, id 12 shows
        // that word and then 12.
        holder.magazineID.setText( " العدد" +magazine.getId() );
        // Concatenating with an empty string turns a null description into the text "null".
        holder.magazineDesc.setText("" + magazine.getDescription());

        // Ids 1 to 66 each map to the matching bundled drawable; for example, id 12 shows
        // large_12. Any other id, such as 0 or 70, falls through to the final else. That branch
        // loads getCover_large from the network, resizes it to 125 by 165 pixels and center-crops
        // it into the icon.
        if(magazine.getId() ==1) holder.icon.setImageResource(R.drawable.large_1);
        else if(magazine.getId() ==2)holder.icon.setImageResource(R.drawable.large_2);
        else if(magazine.getId() ==3)holder.icon.setImageResource(R.drawable.large_3);
        else if(magazine.getId() ==4)holder.icon.setImageResource(R.drawable.large_4);
        else if(magazine.getId() ==5)holder.icon.setImageResource(R.drawable.large_5);
        else if(magazine.getId() ==6)holder.icon.setImageResource(R.drawable.large_6);
        else if(magazine.getId() ==7)holder.icon.setImageResource(R.drawable.large_7);
        else if(magazine.getId() ==8)holder.icon.setImageResource(R.drawable.large_8);
        else if(magazine.getId() ==9)holder.icon.setImageResource(R.drawable.large_9);
        else if(magazine.getId() ==10)holder.icon.setImageResource(R.drawable.large_10);
        else if(magazine.getId() ==11)holder.icon.setImageResource(R.drawable.large_11);
        else if(magazine.getId() ==12)holder.icon.setImageResource(R.drawable.large_12);
        else if(magazine.getId() ==13)holder.icon.setImageResource(R.drawable.large_13);
        else if(magazine.getId() ==14)holder.icon.setImageResource(R.drawable.large_14);
        else if(magazine.getId() ==15)holder.icon.setImageResource(R.drawable.large_15);
        else if(magazine.getId() ==16)holder.icon.setImageResource(R.drawable.large_16);
        else if(magazine.getId() ==17)holder.icon.setImageResource(R.drawable.large_17);
        else if(magazine.getId() ==18)holder.icon.setImageResource(R.drawable.large_18);
        else if(magazine.getId() ==19)holder.icon.setImageResource(R.drawable.large_19);
        else if(magazine.getId() ==20)holder.icon.setImageResource(R.drawable.large_20);
        else if(magazine.getId() ==21)holder.icon.setImageResource(R.drawable.large_21);
        else if(magazine.getId() ==22)holder.icon.setImageResource(R.drawable.large_22);
        else if(magazine.getId() ==23)holder.icon.setImageResource(R.drawable.large_23);
        else if(magazine.getId() ==24)holder.icon.setImageResource(R.drawable.large_24);
        else if(magazine.getId() ==25)holder.icon.setImageResource(R.drawable.large_25);
        else if(magazine.getId() ==26)holder.icon.setImageResource(R.drawable.large_26);
        else if(magazine.getId() ==27)holder.icon.setImageResource(R.drawable.large_27);
        else if(magazine.getId() ==28)holder.icon.setImageResource(R.drawable.large_28);
        else if(magazine.getId() ==29)holder.icon.setImageResource(R.drawable.large_29);
        else if(magazine.getId() ==30)holder.icon.setImageResource(R.drawable.large_30);
        else if(magazine.getId() ==31)holder.icon.setImageResource(R.drawable.large_31);
        else if(magazine.getId() ==32)holder.icon.setImageResource(R.drawable.large_32);
        else if(magazine.getId() ==33)holder.icon.setImageResource(R.drawable.large_33);
        else if(magazine.getId() ==34)holder.icon.setImageResource(R.drawable.large_34);
        else if(magazine.getId() ==35)holder.icon.setImageResource(R.drawable.large_35);
        else if(magazine.getId() ==36)holder.icon.setImageResource(R.drawable.large_36);
        else if(magazine.getId() ==37)holder.icon.setImageResource(R.drawable.large_37);
        else if(magazine.getId() ==38)holder.icon.setImageResource(R.drawable.large_38);
        else if(magazine.getId() ==39)holder.icon.setImageResource(R.drawable.large_39);
        else if(magazine.getId() ==40)holder.icon.setImageResource(R.drawable.large_40);
        else if(magazine.getId() ==41)holder.icon.setImageResource(R.drawable.large_41);
        else if(magazine.getId() ==42)holder.icon.setImageResource(R.drawable.large_42);
        else if(magazine.getId() ==43)holder.icon.setImageResource(R.drawable.large_43);
        else if(magazine.getId() ==44)holder.icon.setImageResource(R.drawable.large_44);
        else if(magazine.getId() ==45)holder.icon.setImageResource(R.drawable.large_45);
        else if(magazine.getId() ==46)holder.icon.setImageResource(R.drawable.large_46);
        else if(magazine.getId() ==47)holder.icon.setImageResource(R.drawable.large_47);
        else if(magazine.getId() ==48)holder.icon.setImageResource(R.drawable.large_48);
        else if(magazine.getId() ==49)holder.icon.setImageResource(R.drawable.large_49);
        else if(magazine.getId() ==50)holder.icon.setImageResource(R.drawable.large_50);
        else if(magazine.getId() ==51)holder.icon.setImageResource(R.drawable.large_51);
        else if(magazine.getId() ==52)holder.icon.setImageResource(R.drawable.large_52);
        else if(magazine.getId() ==53)holder.icon.setImageResource(R.drawable.large_53);
        else if(magazine.getId() ==54)holder.icon.setImageResource(R.drawable.large_54);
        else if(magazine.getId() ==55)holder.icon.setImageResource(R.drawable.large_55);
        else if(magazine.getId() ==56)holder.icon.setImageResource(R.drawable.large_56);
        else if(magazine.getId() ==57)holder.icon.setImageResource(R.drawable.large_57);
        else if(magazine.getId() ==58)holder.icon.setImageResource(R.drawable.large_58);
        else if(magazine.getId() ==59)holder.icon.setImageResource(R.drawable.large_59);
        else if(magazine.getId() ==60)holder.icon.setImageResource(R.drawable.large_60);
        else if(magazine.getId() ==61)holder.icon.setImageResource(R.drawable.large_61);
        else if(magazine.getId() ==62)holder.icon.setImageResource(R.drawable.large_62);
        else if(magazine.getId() ==63)holder.icon.setImageResource(R.drawable.large_63);
        else if(magazine.getId() ==64)holder.icon.setImageResource(R.drawable.large_64);
        else if(magazine.getId() ==65)holder.icon.setImageResource(R.drawable.large_65);
        else if(magazine.getId() ==66)holder.icon.setImageResource(R.drawable.large_66);
        else  Picasso.with(context)
                .load(magazine.getCover_large())
                .resize(125,165)
                .centerCrop()
                .into(holder.icon);

        // Applied on every bind, including to recycled rows, using the typeface loaded at the
        // latest inflation.
        holder.magazineID.setTypeface(myfont);
        holder.magazineDesc.setTypeface(myfont);
        return rowView;
    }

    /**
     * Holds the three child views found when a row is inflated; one instance lives in each row's
     * tag.
     */
    private class MagazineHolder {
        TextView magazineDesc;
        TextView magazineID;
        ImageView icon;
    }
}
