package com.pelrizo.support.ad.base.core

import com.pelrizo.support.ad.base.model.AdMaterialModel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the maker's ad record store, kept in memory: the records of promoted apps, and the
 * bundles and source types saved for the backend's answers.
 */
object AdRecordStore {
    object AdRecordSettings {
        private val records = CopyOnWriteArrayList<AdMaterialModel>()
        val savedBundles = CopyOnWriteArrayList<String?>()
        val savedSourceTypes = CopyOnWriteArrayList<String?>()

        fun save(record: AdMaterialModel) {
            records.add(record)
        }

        fun findBySlot(code: String): List<AdMaterialModel> = records.filter { it.slotType == code }

        fun findAll(): List<AdMaterialModel> = records.toList()

        fun delete(bundle: String?) {
            records.removeIf { it.adBundle == bundle }
        }

        fun saveBundle(bundle: String?) {
            savedBundles.add(bundle)
        }

        fun saveSourceType(sourceType: String?) {
            savedSourceTypes.add(sourceType)
        }
    }
}
