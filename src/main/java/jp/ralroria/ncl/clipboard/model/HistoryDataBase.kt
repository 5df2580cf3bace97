package jp.ralroria.ncl.clipboard.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [History::class, Like::class], version = 1)
abstract class HistoryDataBase:RoomDatabase() {

    abstract fun historyDao():HistoryDao

    companion object {
        @Volatile
        private var instance:HistoryDataBase? = null
        private val LOCK = Any()

        /**
         * Double-checked locking: the volatile read skips the lock once built, and the second
         * check inside the lock stops two threads from each building a database.
         */
        operator fun invoke(context: Context) = instance?: synchronized(LOCK) {
            instance?:buildDataBase(context).also { instance = it }
        }

        /**
         * The application context is used so that the process-wide singleton does not hold on to
         * an Activity.
         */
        private fun buildDataBase(context: Context) = Room.databaseBuilder(
            context.applicationContext,
            HistoryDataBase::class.java,
            "historydatabase"
        ).build()
    }
}
