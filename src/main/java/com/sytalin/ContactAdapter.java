/*
 * Fills one card per ContactInfo in the list. Each text field is set from HTML, and the sys, dia,
 * pulse and title views take the colours stored in the entry. Each card's more button opens
 * RiskIndex with the entry's time, id and Score2, and it is disabled while the shown score
 * contains the assessing string. The list is kept by reference, so item counts and clicks follow
 * its current contents.
 */
package com.sytalin;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Binds ContactInfo entries to card_view rows. setContext must be called before any row is
 * bound, since binding and clicks use mContext.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private List<ContactInfo> contactList;
    protected Context mContext;

    public ContactAdapter(List<ContactInfo> contactList) {
        this.contactList = contactList;
    }

    public void setContext(Context context){
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so entries added to the list appear only after the adapter is
        // notified.
        return contactList.size();
    }


    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, final int i) {

        ContactInfo ci = contactList.get(i);
        // Html.fromHtml lets markup in the stored strings render as styled text. Plain text passes
        // through as is.
        contactViewHolder.vSys.setText(Html.fromHtml(ci.sys));
        contactViewHolder.vSys.setTextColor(ci.sysColor);
        contactViewHolder.vDia.setText(Html.fromHtml(ci.dia));
        contactViewHolder.vDia.setTextColor(ci.diaColor);
        contactViewHolder.vPulse.setText(Html.fromHtml(ci.pulse));
        contactViewHolder.vPulse.setTextColor(ci.pulseColor);
        contactViewHolder.vBResult.setText(Html.fromHtml(ci.Bloodresult));
        contactViewHolder.vPResult.setText(Html.fromHtml(ci.Pulseresult));
        contactViewHolder.vScore.setText(Html.fromHtml(ci.Score));
        contactViewHolder.vTitle.setText(Html.fromHtml(ci.time));
        contactViewHolder.vTitle.setBackgroundColor(ci.TitleColor);

        System.out.println(mContext.getString(R.string.his_assessing));


        // The button is disabled wherever the assessing text appears in the score.
        if (contactViewHolder.vScore.getText().toString().indexOf(mContext.getString(R.string.his_assessing)) >= 0)
            contactViewHolder.vMore.setEnabled(false);
        else
            contactViewHolder.vMore.setEnabled(true);


        // A new listener is set on every bind because recycled holders keep the listener from
        // their earlier position.
        contactViewHolder.vMore.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry is read again at click time by the bound position, so a list change
                // without a rebind makes the click use whatever entry now sits at i.
                ContactInfo ci = contactList.get(i);

                Intent intent = new Intent();
                intent.putExtra("Title", ci.time); //date
                intent.putExtra("id", ci.id);
                // The intent carries Score2, not the Score text shown on the card.
                intent.putExtra("score", ci.Score2);
                intent.setClass(mContext, RiskIndex.class);
                mContext.startActivity(intent);
            }
        }
        );
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView vScore;
        protected Button vMore;
        protected TextView vPulse;
        protected TextView vDia;
        public TextView vSys;
        protected TextView vTitle;
        protected TextView vBResult;
        protected TextView vPResult;

        /**
         * Each view is looked up once per holder, so binding a recycled row does not repeat
         * findViewById.
         */
        public ContactViewHolder(View v) {
            super(v);
            vScore = (TextView) v.findViewById(R.id.txtScore);
            vMore = (Button) v.findViewById(R.id.btnMore);
            vSys = (TextView) v.findViewById(R.id.txtSys);
            vDia = (TextView) v.findViewById(R.id.txtDia);
            vPulse = (TextView) v.findViewById(R.id.txtPulse);
            vTitle = (TextView) v.findViewById(R.id.title);
            vBResult = (TextView) v.findViewById(R.id.txtBloodResult);
            vPResult = (TextView) v.findViewById(R.id.txtPulseResult);
        }
    }
}
