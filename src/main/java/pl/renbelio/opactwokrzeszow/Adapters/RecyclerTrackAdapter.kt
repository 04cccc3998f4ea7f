/*
 * Renders PointArray items as full-width, padded text rows reading "lp. name" and passes clicks on
 * open rows to a TrackListener. Rows whose lock is not 0 are drawn disabled.
 */
package pl.renbelio.opactwokrzeszow.Adapters

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.opactwokrzeszow.Constants
import pl.renbelio.opactwokrzeszow.models.PointArray

class RecyclerTrackAdapter(private val listener: TrackListener) : RecyclerView.Adapter<RecyclerTrackAdapter.TrackHolder>() {

    interface TrackListener {
        fun onTrackSelected(position: Int)
    }

    val items = ArrayList<PointArray>()

    class TrackHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackHolder {
        val text = TextView(parent.context)
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        text.setPadding(48, 32, 48, 32)
        return TrackHolder(text)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TrackHolder, position: Int) {
        val point = items[position]
        holder.text.text = "${point.lp}. ${point.name}"
        holder.text.isEnabled = point.lock == 0
        holder.text.setOnClickListener {
            // lock is read again at click time. The index sent is the point's place in
            // Constants.listOfTracks, found by identity, so a filtered items list still maps back
            // to the master list.
            if (point.lock == 0) listener.onTrackSelected(Constants.listOfTracks.indexOf(point))
        }
    }
}
