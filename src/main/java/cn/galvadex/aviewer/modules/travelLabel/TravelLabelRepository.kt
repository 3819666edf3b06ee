/*
 * Passes travel label calls straight to the injected TravelLabelDao. Insert, single delete, bulk
 * delete and update catch and drop any Exception, so callers get no sign that a write failed;
 * insertAll and both reads let exceptions propagate.
 */
package cn.galvadex.aviewer.modules.travelLabel

import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import java.util.UUID
import javax.inject.Inject

class TravelLabelRepository @Inject constructor(private val travelLabelDao:TravelLabelDao) {
    suspend fun insert(travelLabel:TravelLabelEntity){
        try{
            travelLabelDao.insert(travelLabel)
        }catch(e:Exception){
            //ignore
        }
    }

    /**
     * Unlike insert, a failure here is thrown to the caller.
     */
    suspend fun insertAll(travelLabels:List<TravelLabelEntity>){
        travelLabelDao.insertAll(travelLabels)
    }

    suspend fun getEntities(id:UUID):List<TravelLabelEntity>{
        return travelLabelDao.getEntities(id)
    }

    suspend fun getMedias(id:UUID):List<TravelLabelEntity>{
        return travelLabelDao.getMedias(id)
    }

    /**
     * Room finds the row to delete by the entity's primary key; a missing row is not an error.
     */
    suspend fun deleteEntity(entity:TravelLabelEntity){
        try{
            travelLabelDao.deleteEntity(entity)
        }catch(e:Exception){
            //ignore
        }
    }

    suspend fun deleteEntities(id: UUID){
        try{
            travelLabelDao.deleteEntities(id)
        }catch(e:Exception){
            //ignore
        }
    }

    suspend fun update(entity:TravelLabelEntity){
        try{
            travelLabelDao.update(entity)
        }catch (e:Exception){
            //ignore
        }
    }
}
