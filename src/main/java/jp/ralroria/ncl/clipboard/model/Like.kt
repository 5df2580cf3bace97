package jp.ralroria.ncl.clipboard.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "like")
data class Like(
    @PrimaryKey
    val id:Long
)
