/*
 * Binds a list of Events to card rows in a RecyclerView, showing each event's title, banner image,
 * date, place, hour and detail URL. A tap on a card opens EventsDetailActivity with that event's
 * url, banner and title as extras. The adapter works on the very list passed to its constructor,
 * so clear and addAll change that same list and then redraw every row.
 */
package it.calroro.appassociazioni.Events;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.calroro.appassociazioni.Events.Model.Events;
import it.calroro.appassociazioni.R;

import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventsViewHolder> {

    /**
     * Held by reference, not copied, so whoever built the adapter shares this list with it, and
     * getItemCount reads its current size.
     */
    List<Events> event;

    EventListAdapter(List<Events> events){
        this.event = events;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public EventsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_singleitem, viewGroup, false);
        return new EventsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EventsViewHolder ViewHolder, final int i) {
        ViewHolder.TitleTV.setText(event.get(i).Title);
        // The image is requested only for a non-empty Banner, and Picasso shows the placeholder
        // drawable until the download finishes.
        if (!event.get(i).Banner.equals("")) {
            Picasso.get().load(event.get(i).Banner)
                    .placeholder(R.drawable.placeholder)
                    .into(ViewHolder.Banner);
        }
        ViewHolder.DateTV.setText(event.get(i).Date);
        ViewHolder.LocationTV.setText(event.get(i).Location);
        ViewHolder.HourTV.setText(event.get(i).Hour);
        ViewHolder.UrlDetailsPageTV.setText(event.get(i).UrlDetailsPage);

        // The position is read once, when the row is bound, and the click handler below uses that
        // stored value to pick the event.
        final int position = ViewHolder.getLayoutPosition();
        ViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                    // The Banner view's context is used to build and start the intent, since the
                    // adapter keeps no context of its own.
                    Intent intent = new Intent(ViewHolder.Banner.getContext(),EventsDetailActivity.class);
                    intent.putExtra("url",event.get(position).UrlDetailsPage);
                    intent.putExtra("banner",event.get(position).Banner);
                    intent.putExtra("title",event.get(position).Title);
                    ViewHolder.Banner.getContext().startActivity(intent);
                }catch (Exception e){}

            }
        });
    }

    @Override
    public int getItemCount() {
        return event.size();
    }

    /**
     * Empties the shared list itself, so the caller's list is emptied too, then redraws every row.
     */
    public void clear(){
        event.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the shared list and keeps existing entries, so adding the same three
     * events twice lists six rows.
     */
    public void addAll(List<Events> events){
        event.addAll(events);
        notifyDataSetChanged();
    }

    public static class EventsViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView TitleTV;
        ImageView Banner;
        TextView DateTV;
        TextView LocationTV;
        TextView HourTV;
        TextView UrlDetailsPageTV;

        /**
         * Looks each child view up once per holder, so later binds reuse them instead of searching
         * the layout again.
         */
        EventsViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            TitleTV = (TextView)itemView.findViewById(R.id.title);
            Banner = (ImageView)itemView.findViewById(R.id.banner);
            DateTV = (TextView)itemView.findViewById(R.id.data);
            LocationTV = (TextView)itemView.findViewById(R.id.luogo);
            HourTV = (TextView)itemView.findViewById(R.id.orario);
            UrlDetailsPageTV = (TextView)itemView.findViewById(R.id.url);

        }

    }

}
