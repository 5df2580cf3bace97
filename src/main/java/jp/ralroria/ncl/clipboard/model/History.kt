package jp.ralroria.ncl.clipboard.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history")
data class History(
    @PrimaryKey(autoGenerate = true)
    val id:Long,
    val text:String,
    val datetime:Long = System.currentTimeMillis(),
    var isLiked:Boolean
)
