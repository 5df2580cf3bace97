package jp.ralroria.ncl.clipboard.model

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface HistoryDao {

    /**
     * Without a conflict strategy, inserting an id that already exists throws instead of replacing
     * the row.
     */
    @Insert
    suspend fun insertHistory(history:History):Long

    @Update
    suspend fun updateHistory(history: History)

    @Insert
    suspend fun insertLike(like: Like)

    @Delete
    suspend fun deleteLike(like: Like)

    /**
     * Deleting an id that has no row is a no-op.
     */
    @Query("DELETE FROM like WHERE id = :id")
    suspend fun deleteLikeById(id:Long)

    @Query("UPDATE history SET isLiked = :isLiked WHERE id = :id")
    suspend fun updateLiked(id:Long, isLiked:Boolean)

    @Query("DELETE FROM history WHERE id = :id")
    suspend fun deleteHistoryById(id:Long)

    /**
     * Liked rows are kept; isLiked is stored as an integer, with 0 meaning false.
     */
    @Query("DELETE FROM history WHERE isLiked = 0")
    suspend fun deleteAllWithoutLike()

    @Query("SELECT * FROM history ORDER BY datetime DESC")
    suspend fun getAllHistories():List<History>

    @Query("SELECT * FROM like")
    suspend fun getAllLikes():List<Like>

    @Query("SELECT * FROM history WHERE isLiked = 1 ORDER BY datetime DESC")
    suspend fun getAllLiked():List<History>
}
