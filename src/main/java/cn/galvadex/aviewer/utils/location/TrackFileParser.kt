package cn.galvadex.aviewer.utils.location

import cn.galvadex.aviewer.data.entities.TrackEntity
import java.io.File
import java.io.IOException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException

/**
 * 轨迹文件解析器接口
 * 支持扩展不同文件格式：GPX, KML 等
 */
interface TrackFileParser {

    /**
     * 从文件解析轨迹数据
     * @param file 文件
     * @param motionType 运动类型
     * @param motionName 运动名称
     * @return 解析后的轨迹实体
     */
    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
    fun parse(file: File, motionType: Int, motionName: String): TrackEntity?
}
