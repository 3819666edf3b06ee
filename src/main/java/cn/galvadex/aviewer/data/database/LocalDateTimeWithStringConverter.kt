/*
 * Lets Room persist LocalDateTime values. A null value is stored as an empty string, and an empty
 * string is read back as null, so absence survives the round trip.
 */
package cn.galvadex.aviewer.data.database

import androidx.room.TypeConverter
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * LocalDateTime 转换器。
 * 将 LocalDateTime 存储为 ISO_LOCAL_DATE_TIME 格式的字符串。
 */
class LocalDateTimeWithStringConverter {
    @TypeConverter
    fun fromString(value: String): LocalDateTime? {
        return value.takeIf { it.isNotEmpty() }?.let {
            // A non-empty value that is not in ISO local date-time form makes parse throw.
            LocalDateTime.parse(it, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        }
    }

    @TypeConverter
    fun localDateTimeToString(dateTime: LocalDateTime?): String {
        return dateTime?.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) ?: ""
    }
}
