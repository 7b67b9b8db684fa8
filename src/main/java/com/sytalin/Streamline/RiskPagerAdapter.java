/*
 * Builds one page view per position for the detail ViewPager from parallel lists supplied by
 * RiskDetail_v2. instantiateItem inflates cell_pager and fills the image, title, reference text
 * and detail text by position. It then shows three numbers, one each from valuelist1, valuelist2
 * and valuelist3, and colours any value outside the page's range red. Page 1 shows a single
 * percentage instead of three numbers. Views are added to and removed from the container directly,
 * and isViewFromObject relies on the page object being that same view.
 */
package com.sytalin.Streamline;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.R;

import java.util.List;

public class RiskPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * All seven lists are indexed by page position; only imagelist sets getCount, so the others
     * need at least as many entries.
     */
    private List<Integer> imagelist, titlelist, titleValuelist, resultDetail;
    private List<String> valuelist1, valuelist2, valuelist3;
    /**
     * "gen" switches the page to larger text sizes; any other value keeps the layout's sizes.
     */
    private String type = "";

    public RiskPagerAdapter(Context context,String type, List<Integer> imagelist, List<Integer> titlelist, List<Integer> titleValuelist, List<String> valuelist1, List<String> valuelist2, List<String> valuelist3, List<Integer> resultDetail) {
        this.context = context;
        this.imagelist = imagelist;
        this.titlelist = titlelist;
        this.titleValuelist = titleValuelist;
        this.valuelist1 = valuelist1;
        this.valuelist2 = valuelist2;
        this.valuelist3 = valuelist3;
        this.resultDetail = resultDetail;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The page count comes from the image list alone, five with the lists built by
        // RiskDetail_v2.
        return imagelist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the key object, so an identity
        // comparison is enough.
        return view == object;

    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again on every call and stored in the field; nothing else reads
        // it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.cell_pager, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.PageimageView);

        TextView title = (TextView) itemView.findViewById(R.id.detailTitle);
        TextView reftitle = (TextView) itemView.findViewById(R.id.refTitle);
        TextView titleValue = (TextView) itemView.findViewById(R.id.detailTitleValue);
        TextView valuetitle = (TextView) itemView.findViewById(R.id.valueTitle);
        TextView value1 = (TextView) itemView.findViewById(R.id.value1);
        TextView value2 = (TextView) itemView.findViewById(R.id.value2);
        TextView value3 = (TextView) itemView.findViewById(R.id.value3);
        TextView deltTitle = (TextView) itemView.findViewById(R.id.deltTitle);
        TextView detailValue = (TextView) itemView.findViewById(R.id.resultDetail);

        // setTextSize(float) uses scaled-pixel units, and the sizes are set before any text is
        // filled in.
        if (type.equals("gen")){
            title.setTextSize(32);
            reftitle.setTextSize(26);
            titleValue.setTextSize(24);
            valuetitle.setTextSize(26);
            value1.setTextSize(22);
            value2.setTextSize(22);
            value3.setTextSize(22);
            deltTitle.setTextSize(32);
            detailValue.setTextSize(24);
        }
        // setText with an Integer unboxes to int and resolves it as a string resource id, so
        // titlelist, titleValuelist and resultDetail must hold resource ids, not numbers.
        imageView.setImageResource(imagelist.get(position));
        title.setText(titlelist.get(position));
        titleValue.setText(titleValuelist.get(position));

        // Each case parses its three strings and turns a value red when it falls outside that
        // page's bounds. The strings must be numeric or parsing throws NumberFormatException.
        switch (position) {
            case 0:
                // Page 0 marks values above 1200 or below 600: 1250 and 580 turn red, while 600
                // and 1200 stay normal because both comparisons are strict.
                if (Integer.parseInt(valuelist1.get(position)) > 1200 || Integer.parseInt(valuelist1.get(position)) < 600) {
                    value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(valuelist2.get(position)) > 1200 || Integer.parseInt(valuelist2.get(position)) < 600) {
                    value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(valuelist3.get(position)) > 1200 || Integer.parseInt(valuelist3.get(position)) < 600) {
                    value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                value1.setText(valuelist1.get(position));
                value2.setText(valuelist2.get(position));
                value3.setText(valuelist3.get(position));
                break;
            case 1:
                // Page 1 parses as float, so decimal text is accepted, and only values strictly
                // above 25 turn red. The "%" suffix is added after the check, so it never reaches
                // the parser.
                if (Float.parseFloat(valuelist1.get(position)) > 25) {
                    value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Float.parseFloat(valuelist2.get(position)) > 25) {
                    value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Float.parseFloat(valuelist3.get(position)) > 25) {
                    value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                value1.setText(valuelist1.get(position) + "%");
                value2.setText(valuelist2.get(position) + "%");
                value3.setText(valuelist3.get(position) + "%");
                // Widening value1 to match_parent and hiding the other two leaves a single
                // percentage across the row. Each call inflates a fresh view, so other pages keep
                // their layout defaults.
                value1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                value2.setVisibility(View.GONE);
                value3.setVisibility(View.GONE);
                break;
            case 2:
                // Page 2 flags only values above 200; there is no lower bound.
                if (Integer.parseInt(valuelist1.get(position)) > 200) {
                    value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(valuelist2.get(position)) > 200) {
                    value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(valuelist3.get(position)) > 200) {
                    value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                value1.setText(valuelist1.get(position));
                value2.setText(valuelist2.get(position));
                value3.setText(valuelist3.get(position));
                break;
            case 3:
                // Page 3 flags values outside 100-300, e.g. 90 or 310; both 100 and 300 stay
                // normal.
                if (Integer.parseInt(valuelist1.get(position)) > 300 || Integer.parseInt(valuelist1.get(position)) < 100) {
                    value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(valuelist2.get(position)) > 300 || Integer.parseInt(valuelist2.get(position)) < 100) {
                    value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(valuelist3.get(position)) > 300 || Integer.parseInt(valuelist3.get(position)) < 100) {
                    value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                value1.setText(valuelist1.get(position));
                value2.setText(valuelist2.get(position));
                value3.setText(valuelist3.get(position));
                break;
            case 4:
                // Page 4 flags only values above 100.
                if (Integer.parseInt(valuelist1.get(position)) > 100) {
                    value1.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(valuelist2.get(position)) > 100) {
                    value2.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                if (Integer.parseInt(valuelist3.get(position)) > 100) {
                    value3.setTextColor(context.getResources().getColor(R.color.colorRed_2));
                }
                value1.setText(valuelist1.get(position));
                value2.setText(valuelist2.get(position));
                value3.setText(valuelist3.get(position));
                break;
        }
        // The detail text and the container add run for every position, including any outside the
        // switch.
        detailValue.setText(resultDetail.get(position));

        // The page must be added to the container here and returned, since ViewPager matches it
        // with isViewFromObject and later passes it to destroyItem.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root view of cell_pager is a LinearLayout.
        container.removeView((LinearLayout) object);

    }


}
