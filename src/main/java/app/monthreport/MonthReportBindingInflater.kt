/*
 * Exposes FragmentMonthReportBinding.inflate as a function object, which MonthReportFragment
 * passes to its base class to inflate its view binding.
 */
package app.monthreport

import android.view.LayoutInflater
import android.view.ViewGroup
import id.FragmentMonthReportBinding

internal object MonthReportBindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, FragmentMonthReportBinding> {

    override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentMonthReportBinding {
        return FragmentMonthReportBinding.inflate(inflater, container, attachToParent)

    }
}
