/*
 * Persists the synchronization state of one source and branch as a JPA row, with optional dates,
 * task id, reason, log and commit details stored through Option converters. The companion apply
 * builds an unsaved instance, storing the SyncState value as its name string and an absent branch
 * as null. SyncState lists the status values that apply accepts.
 */
package com.torrotro.deployit.plugin.stitch.model

import java.util.Date
import com.torrotro.deployit.plugin.stitch.dao.jpa.converter.{DateOptionConverter, StringOptionConverter}
import jakarta.persistence._
import org.hibernate.annotations.Nationalized

@Entity
@Table(name = "\"XLD_STITCH_SOURCE_SYNC_STATE\"")
class SourceSyncState extends GenericModel {

  @Column(name = "\"SOURCE_ID\"")
  var sourceId: Int = _

  @Column(name = "\"START_DATE\"")
  @Convert(converter = classOf[DateOptionConverter])
  var startDate: Option[Date] = None

  @Column(name = "\"END_DATE\"")
  @Convert(converter = classOf[DateOptionConverter])
  var endDate: Option[Date] = None

  @Column(name = "\"LAST_SYNC_TASK_ID\"")
  @Convert(converter = classOf[StringOptionConverter])
  @Nationalized
  var lastSyncTaskId: Option[String] = None

  @Column(name = "\"STATUS\"")
  @Nationalized
  var status: String = _

  @Column(name = "\"REASON\"")
  @Convert(converter = classOf[StringOptionConverter])
  var reason: Option[String] = None

  @Nationalized
  @Column(name = "\"LOG\"", columnDefinition = "CLOB")
  @Convert(converter = classOf[StringOptionConverter])
  var log: Option[String] = None

  @Column(name = "\"COMMIT_HASH\"")
  @Convert(converter = classOf[StringOptionConverter])
  @Nationalized
  var commitHash: Option[String] = None

  @Column(name = "\"COMMIT_AUTHOR\"")
  @Convert(converter = classOf[StringOptionConverter])
  @Nationalized
  var commitAuthor: Option[String] = None

  @Column(name = "\"BRANCH_NAME\"")
  @Nationalized
  var branchName: String = _

  /**
   * Leaves out commit hash and commit author, so those two never show in the printed form.
   */
  override def toString: String = s"SourceSyncState($id, $sourceId, $branchName, $status, $lastSyncTaskId, $startDate, $endDate, $reason, $log)"

}

object SourceSyncState extends Serializable {

  /**
   * With only a source id this yields status "NOT_SYNC" and a null branchName, while branchName
   * Some("main") stores "main".
   */
  def apply(sourceId: Int, status: SyncState.SyncState = SyncState.NOT_SYNC, branchName: Option[String] = None): SourceSyncState = {
    val sourceSyncState = new SourceSyncState
    sourceSyncState.sourceId = sourceId
    sourceSyncState.branchName = branchName.orNull
    sourceSyncState.status = status.toString
    sourceSyncState
  }

}

object SyncState extends Enumeration {
  type SyncState = Value
  /**
   * Enumeration takes value names from the val names, so SUCCESS.toString gives "SUCCESS", the
   * exact text apply saves in status.
   */
  val NOT_SYNC, SYNC, FAILED, SUCCESS = Value
}
