/*
 * Backs the product RecyclerView with a list that setProducts replaces wholesale. Each row is
 * inflated from recyclerview_product_row and bound through ProductViewHolder with the one listener
 * passed in.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.trondheim.R

class ProductsAdapter(
    private val onProductClickListener: ProductClickListener
) : RecyclerView.Adapter<ProductViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setProducts is called.
     */
    private var products: List<Product> = emptyList()

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position], onProductClickListener)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.recyclerview_product_row, parent, false)

        return ProductViewHolder(itemView)
    }

    fun setProducts(products: List<Product>) {
        this.products = products
        // Full refresh with no diffing: every visible row is rebound, even if only one product
        // changed.
        notifyDataSetChanged()
    }
}
