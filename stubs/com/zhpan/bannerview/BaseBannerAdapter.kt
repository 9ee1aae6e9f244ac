// Stand-in for BannerViewPager's adapter and view holder (com.zhpan.bannerview): the library is not
// served by any registry reachable here. The subclass gives the page layout, makes the holder and
// binds it; in a looping banner the pages repeat the data endlessly.
package com.zhpan.bannerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindData(data: T, position: Int, pageSize: Int)
}

abstract class BaseBannerAdapter<T, VH : BaseViewHolder<T>> : RecyclerView.Adapter<VH>() {
    internal var data: List<T> = emptyList()
    internal var canLoop = false
    internal var onPageClick: ((Int) -> Unit)? = null

    abstract fun getLayoutId(viewType: Int): Int
    abstract fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): VH
    abstract fun onBind(holder: VH?, data: T, position: Int, pageSize: Int)

    internal fun realPosition(position: Int) = if (data.isEmpty()) 0 else position % data.size

    override fun getItemCount() = if (canLoop && data.size > 1) Int.MAX_VALUE / 2 else data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        // A page fills the banner (ViewPager2 requires it).
        itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return createViewHolder(parent, itemView, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val real = realPosition(position)
        holder.itemView.setOnClickListener { onPageClick?.invoke(real) }
        onBind(holder, data[real], real, data.size)
    }
}
