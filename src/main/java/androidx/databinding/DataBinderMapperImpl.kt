package androidx.databinding

import android.view.View

import jp.ralroria.ncl.clipboard.R
import jp.ralroria.ncl.clipboard.databinding.ItemHistoryBinding

/**
 * The mapper that DataBindingUtil creates, written by hand as no data binding compiler runs in
 * this build: item_history is the one bound layout.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Any other layout gives null, so DataBindingUtil finds no binding for it.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.item_history) ItemHistoryBinding(component, view) else null

    /**
     * Layouts with several root views are never bound here; item_history binds one root.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}

/**
 * The component interface that the data binding compiler generates; this app has no binding
 * adapters for it to hold.
 */
interface DataBindingComponent
