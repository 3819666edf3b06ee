package cn.galvadex.aviewer.utils.location

import cn.galvadex.aviewer.data.entities.TrackEntity
import java.io.File
import java.io.IOException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException

/**
 * 轨迹文件解析器工厂
 * 根据文件扩展名选择合适的解析器
 */
object TrackParserFactory {

    /**
     * Keys are lowercase and have no leading dot; any other extension has no parser.
     */
    private val parsers: Map<String, TrackFileParser> = mapOf(
        "gpx" to GpxParser,
        "kml" to KmlParser
    )

    /**
     * 获取指定扩展名的解析器
     * @param extension 文件扩展名（不带点号）
     * @return 解析器，未找到返回 null
     */
    fun getParser(extension: String): TrackFileParser? {
        // Lowercasing lets "GPX" match, but ".gpx" still returns null.
        return parsers[extension.lowercase()]
    }

    /**
     * 解析轨迹文件
     * @param extension 文件扩展名（不带点号）
     * @param file 文件
     * @param motionType 运动类型
     * @param motionName 运动名称
     * @return 解析后的轨迹实体，未找到解析器返回 null
     */
    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
    fun parse(extension: String, file: File, motionType: Int, motionName: String): TrackEntity? {
        // Null can mean either no parser or the parser returning null; parser exceptions
        // propagate.
        return getParser(extension)?.parse(file, motionType, motionName)
    }
}
