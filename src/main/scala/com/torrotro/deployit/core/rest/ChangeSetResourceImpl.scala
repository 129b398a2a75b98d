/*
 * Exposes change-set operations for a source. Listing branches needs READ on that source, while
 * publishing and deleting need EDIT_REPO.
 */
package com.torrotro.deployit.core.rest

import com.torrotro.deployit.core.rest.view.PublishView
import com.torrotro.deployit.plugin.stitch.service.ChangeSetServiceImpl
import com.torrotro.deployit.security.permission.Permission

class ChangeSetResourceImpl(changeSets: ChangeSetServiceImpl) extends StitchResource with ChangeSetResource {
  override def listBranches(sourceId: String, namePattern: String): List[String] = {
    // The permission check runs before the service call, so a denied caller triggers no git or
    // index work.
    checkPermissions(sourceId, Permission.READ)
    changeSets.listBranches(sourceId, namePattern)
  }

  override def publish(sourceId: String, branchName: String): PublishView = {
    checkPermissions(sourceId, Permission.EDIT_REPO)
    changeSets.publish(sourceId, branchName)
  }

  override def deleteChangeSet(sourceId: String, branchName: String): Unit = {
    checkPermissions(sourceId, Permission.EDIT_REPO)
    changeSets.deleteChangeSet(sourceId, branchName)
  }
}
