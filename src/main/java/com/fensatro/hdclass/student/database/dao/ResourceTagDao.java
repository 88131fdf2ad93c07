/*
 * Declares tag access per user id and tag type: a live tag list, a single lookup by tag name, and
 * bulk insert and delete.
 */
package com.fensatro.hdclass.student.database.dao;

import com.fensatro.hdclass.student.database.entity.ResourceTag;

import io.reactivex.Flowable;

import java.util.List;

public interface ResourceTagDao {
    Flowable<List<ResourceTag>> getTags(String userId, int tagType);

    ResourceTag findTag(String userId, String tagName, int tagType);

    void insertTags(ResourceTag... tags);

    void deleteTags(ResourceTag... tags);
}
