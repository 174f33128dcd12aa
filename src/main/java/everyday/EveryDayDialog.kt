package everyday

import tracking.EventTracker
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog
import todo.hbtyapp.plan.activity.widget.rxbus.EverdayEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.database.TodolistDatabase
import id.DialogEveryDayBinding
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.entities.responses.Task
import todo.hbtyapp.plan.network.entities.responses.UserInfo

class EveryDayDialog :
    BaseBindingDialog<DialogEveryDayBinding>(DialogEveryDayBinding::inflate, false, R.style.Dialog2) {

    /**
     * Set by the caller before display; onViewCreated passes items and the counts to the adapter
     * once.
     */
    var items: List<Task.Item>? = null
    var dialogTitle: String? = null
    var hostContext: Context? = null
    var container: FrameLayout? = null
    var targetCount: Int? = null
    /**
     * Starts as the caller's value and is overwritten by today's database count once the load
     * below finishes.
     */
    var finishedCount: Int = 0
    var addTodoCount: Int = 0
    var userInfo: UserInfo? = null
    // To unbind
    private var disposable: CompositeDisposable? = null

    /**
     * Bound as the close button's click listener; it plays the cancel sound before dismissing.
     */
    private fun onCloseClicked(view: View) {
        SoundEffects.playCancel()
        dismiss()
    }


    /**
     * Fetches user info on IO and writes the score on main; if the response or score is null, the
     * label shows the text null.
     */
    @SuppressLint("SetTextI18n")
    fun showBalance(){
        lifecycleScope.launch(Dispatchers.Main) {
            val userInfo = withContext(Dispatchers.IO) {
                TodolistNetwork.getUserInfo()
            }
            val balance = userInfo?.data?.score
            binding.balanceText.text = "余额：$balance"
        }
    }
    /**
     * Disposing the bus subscription stops dismiss events from reaching this dialog after its view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.track("todo_task_show")

        // Must be created before subscribing, because onSubscribe adds to it through !! and would
        // throw otherwise.
        disposable = CompositeDisposable()
        RxBus.getInstance().toObservable(EverdayEvent::class.java)
            .subscribe(object : Observer<EverdayEvent?> {
                override fun onSubscribe(d: Disposable) {
                    disposable!!.add(d)
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onNext(everyDayEvent: EverdayEvent) {
                    // Any other message is ignored, as are bus errors and completion.
                    if (everyDayEvent.msg.equals("everyday_dismiss")) {
                        dismiss()
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

        binding.closeButton.setOnClickListener(this::onCloseClicked)

        // Each finished item is tracked with its reward type name, and the balance is fetched
        // again.
        val adapter = object:EveryDayAdapter(){
            override fun onFinish(type: String, item: Task.Item) {
                EventTracker.track("todo_task_finish",item.rewardTypeName)
                showBalance()
            }

        }
        // These counts are the fields' current values; they are replaced after the database load
        // below.
        adapter.setContext(requireContext())
        adapter.setFinishedCount(finishedCount)
        adapter.setAddTodoCount(addTodoCount)
        adapter.setTargetCount(targetCount)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = GridLayoutManager(context,1)
        adapter.setData(items)

        // The score, then the added count, then the finished count load one after another, each on
        // IO, with the results applied on main.
        lifecycleScope.launch (Dispatchers.Main){
            val userInfo = withContext(Dispatchers.IO){
                TodolistNetwork.getUserInfo()
            }
            val balance = userInfo?.data?.score
            binding.balanceText.text = "余额：$balance"
            addTodoCount = withContext(Dispatchers.IO){
                TodolistDatabase.getAddTodoCountToday()
            }
            finishedCount = withContext(Dispatchers.IO){
                TodolistDatabase.getFinishedTodoCountToday()
            }
            // The rows show progress from these counts, so they are handed on once loaded.
            adapter.setAddTodoCount(addTodoCount)
            adapter.setFinishedCount(finishedCount)
        }
    }
}
