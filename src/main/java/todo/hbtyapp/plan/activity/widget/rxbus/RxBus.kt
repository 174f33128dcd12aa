package todo.hbtyapp.plan.activity.widget.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** App-wide event bus: [post] an event, and [toObservable] receives the events of one class. */
object RxBus {
    private val subject = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun getInstance(): RxBus = this

    fun post(event: Any) = subject.onNext(event)

    fun <T> toObservable(eventType: Class<T>): Observable<T> = subject.ofType(eventType)
}
