/*
 * Caches one product row's views, looked up once when the holder is created, and fills them in
 * bind, which the adapter calls each time the row is reused. Because holders are recycled, every
 * branch sets visibility both ways so a previous product's hidden or shown state cannot carry
 * over.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.event.PriceFormatter
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.trondheim.R

class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val nameView: TextView = itemView.findViewById(R.id.tv_product_name)
    private val priceView: TextView = itemView.findViewById(R.id.tv_product_price)
    private val descriptionView: TextView = itemView.findViewById(R.id.tv_product_description)
    private val buyButton: Button = itemView.findViewById(R.id.btn_buy_or_proceed)

    fun bind(product: Product, listener: ProductClickListener) {
        nameView.text = product.name
        priceView.text = PriceFormatter.format(product.price)

        // A null or empty description hides the field; otherwise it is shown with the text.
        if (product.description.isNullOrEmpty()) {
            descriptionView.visibility = View.GONE
        } else {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = product.description
        }

        // Only a price of exactly 0.0 counts as free. For example, 0.0 gives a "choose" button and
        // no price, while 49.0 gives "buy" and the formatted price.
        if (product.price == 0.0) {
            buyButton.setText(R.string.choose)
            priceView.visibility = View.GONE
        } else {
            buyButton.setText(R.string.buy)
            priceView.visibility = View.VISIBLE
        }

        // Replaced on every bind so the click always reports the product currently in this row.
        buyButton.setOnClickListener {
            listener.onProductClick(product)
        }
    }
}
