/*
 * Shows a list of nearby gas stations as cards in a RecyclerView and passes the tapped station to
 * the caller's callback. Each holder finds its three text views once, and onBindViewHolder fills
 * them from the list entry at the given position.
 */
package czb.prices.scanner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import czb.prices.scanner.R
import czb.prices.scanner.nearbyGasStation

class NearbyGasStationsAdapter(private val gasstations: List<nearbyGasStation>,private val onItemClick: (nearbyGasStation) -> Unit):
    RecyclerView.Adapter<NearbyGasStationsAdapter.GasStationViewHolder>(){

    /**
     * Looks up the text views once per inflated card, so rebinding a recycled card skips the
     * view-tree search.
     */
    inner class GasStationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.textviewShopName)
        val tvAddress: TextView = itemView.findViewById(R.id.textviewShopAddress)
        val tvCity: TextView = itemView.findViewById(R.id.textviewShopCity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GasStationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_cardview_shops, parent, false)
        return GasStationViewHolder(view)
    }

    override fun onBindViewHolder(holder: GasStationViewHolder, position: Int) {
        val station = gasstations[position]
        holder.tvName.text = station.stationName
        holder.tvAddress.text = station.stationAddress
        // Joins city and postal code with a comma and a space in one text view.
        holder.tvCity.text = "${station.stationCity}, ${station.stationPostal}"

        // Set again on every bind, so a recycled card reports the station it currently shows, not
        // an earlier one.
        holder.itemView.setOnClickListener {
            onItemClick(station)
        }
    }
    override fun getItemCount(): Int = gasstations.size
}
