/*
 * Shows a list of nearby shops as cards in a RecyclerView, reusing the same card layout and view
 * ids as the gas station list. Each bind fills the card's text views from the shop at that
 * position and wires a tap to the caller's callback.
 */
package czb.prices.scanner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import czb.prices.scanner.R
import czb.prices.scanner.nearbyShop

class NearbyShopsAdapter (private val shops: List<nearbyShop>,private val onItemClick: (nearbyShop) -> Unit):
    RecyclerView.Adapter<NearbyShopsAdapter.ShopViewHolder>(){

        /**
         * Holds the card's text views, found once when the card is inflated.
         */
        inner class ShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.textviewShopName)
            val tvAddress: TextView = itemView.findViewById(R.id.textviewShopAddress)
            val tvCity: TextView = itemView.findViewById(R.id.textviewShopCity)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_cardview_shops, parent, false)
            return ShopViewHolder(view)
        }

        override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
            val shop = shops[position]
            holder.tvName.text = shop.shopName
            holder.tvAddress.text = shop.shopAddress
            holder.tvCity.text = "${shop.shopCity}, ${shop.shopPostal}"

            // Replacing the listener on each bind ties a recycled card to the shop it now shows.
            holder.itemView.setOnClickListener {
                onItemClick(shop)
            }
        }

        /**
         * The count comes straight from the list passed in, which this adapter never changes.
         */
        override fun getItemCount(): Int = shops.size
    }
