/*
 * Keeps the app's local database in step with a school server and tells the user and connected
 * clients about each change. Data arrives two ways: replies to full-list requests, which
 * onMessageDtoCallback routes by method name to callbacks that wipe a student's rows of one kind
 * and reinsert the server's list; and pushed single-record events, handled by the public methods
 * of the object that getSubscribe returns. Every path first looks up the DTO's student guid
 * through Db.Student.select and drops the event with a log line when no student matches. When a
 * pushed event changes the database, it posts a per-type system notification and forwards the DTO
 * to clients through sendDtoToClients with that type's ClientFlags flag.
 */
package ir.miraria.samim.parentoffline.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ir.miraria.library.activity.DownloadActivity;
import ir.miraria.library.application.AppConfig;
import ir.miraria.library.connection.socket.dto.BaseDto;
import ir.miraria.library.connection.socket.dto.UpdateAppDto;
import ir.miraria.library.service.NetworkService;
import ir.miraria.library.util.Helper;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.activity.AbsentActivity;
import ir.miraria.samim.parentoffline.activity.DisciplineActivity;
import ir.miraria.samim.parentoffline.activity.LessonScoreActivity;
import ir.miraria.samim.parentoffline.activity.PersuasiveActivity;
import ir.miraria.samim.parentoffline.activity.WeeklyScheduleActivity;
import ir.miraria.samim.parentoffline.connection.socket.dto.AbsentDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.AbsentResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.BaseContentDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.DisciplineDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.DisciplineResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.LessonScoreDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.LessonScoreResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.PersuasiveActivityDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.PersuasiveActivityResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.WeeklyScheduleCarrierDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.WeeklyScheduleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.WeeklyScheduleResponsibleDto;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.AbsentModel;
import ir.miraria.samim.parentoffline.database.model.DisciplineModel;
import ir.miraria.samim.parentoffline.database.model.LessonScoreModel;
import ir.miraria.samim.parentoffline.database.model.PersuasiveModel;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.database.model.WeeklyScheduleModel;
import ir.miraria.samim.parentoffline.handler.SamimClientHandler;
import ir.miraria.samim.parentoffline.mapper.AbsentMapper;
import ir.miraria.samim.parentoffline.mapper.DisciplineMapper;
import ir.miraria.samim.parentoffline.mapper.LessonScoreMapper;
import ir.miraria.samim.parentoffline.mapper.PersuasiveMapper;

import java.util.ArrayList;

/**
 * Supplies the app-specific hooks NetworkService calls. Most hooks are empty or return true; the
 * real work is in onMessageDtoCallback, the subscribe object and the private notification and
 * callback helpers below.
 */
public class SamimService extends NetworkService {

    /**
     * Synchronized on the class object, so concurrent start calls run one at a time. It passes
     * this class to NetworkService.start so that this subclass, not another NetworkService type,
     * is the one started.
     */
    public synchronized static void start(Context context) {
        NetworkService.start(context, SamimService.class);
    }

    /**
     * Returns true for every DTO, result class, method name and client, so this subclass makes no
     * per-request check before a DTO is sent.
     */
    @Override
    protected boolean preSendDtoToServerCallback(BaseDto baseDto, Class<? extends BaseDto.Result> resultClass, String methodName, Messenger clientMessenger) {
        return true;
    }

    /**
     * No per-client setup is needed here when a client messenger registers.
     */
    @Override
    protected void onRegisterClientToService(Messenger clientMessenger) {
    }

    /**
     * Declared final and left empty, so no subclass of this service can add raw message handling
     * at this level. Data reaches this class only through onMessageDtoCallback and the subscribe
     * object.
     */
    @Override
    protected final void driveHandleMessage(Message message) {

    }

    /**
     * Opens DownloadActivity with the server's message under the "download.data" extra.
     */
    @Override
    protected void versionNotSupport(String message) {
        Intent intent = new Intent(this, DownloadActivity.class);
        // Required because startActivity is called from a Service context rather than an Activity.
        // Android refuses to start an activity from a non-activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("download.data", message);
        startActivity(intent);
    }

    /**
     * Posts an app-update notice. The title is the app name, the ticker and body are the DTO's
     * message, and tapping it opens DownloadActivity with no extras.
     */
    @Override
    public void onUpdateAppNotification(UpdateAppDto updateAppDto) {
        Intent myIntent = new Intent(getBaseContext(), DownloadActivity.class);
        // Request code 0 and flags 0 mean every call gets the same matching PendingIntent, which
        // is harmless here because the intent carries no extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, myIntent, 0);
        // setOngoing(true) keeps the user from swiping the notice away; it stays until it is
        // cancelled or replaced.
        Notification n = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(updateAppDto.message)
                .setContentText(updateAppDto.message)
                .setSmallIcon(R.drawable.ic_samim)
                .setOngoing(true)
                .setContentIntent(pIntent)
                .build();
        // Uses a fixed id with no tag, so a later update message replaces this notice instead of
        // stacking a second one. The content notifications below pass a tag, so they never replace
        // this one.
        getNotificationManager().notify(2000, n);
    }

    /**
     * Routes a server reply by its method name, compared ignoring case, so "getabsent" and
     * "GetAbsent" both reach onAbsentCallback. Each branch casts result to the Result type of its
     * responsible DTO; a result of a different type throws ClassCastException. A name that matches
     * none of the five branches is ignored. Always returns true, even when a callback has marked
     * the result failed; such failures show only in the result's own fields.
     */
    @Override
    public boolean onMessageDtoCallback(String returnMethod, BaseDto.Result result) {
        //region DisciplineResponsibleDto
        if (returnMethod.equalsIgnoreCase("GetDiscipline")) {
            onDisciplineCallback((DisciplineResponsibleDto.Result) result);
        }
        //endregion

        //region LessonScoreResponsibleDto
        else if (returnMethod.equalsIgnoreCase("GetLessonScore")) {
            onLessonScoreCallback((LessonScoreResponsibleDto.Result) result);
        }
        //endregion

        //region PersuasiveActivityResponsibleDto
        else if (returnMethod.equalsIgnoreCase("GetPersuasive")) {
            onPersuasiveCallback((PersuasiveActivityResponsibleDto.Result) result);
        }
        //endregion

        //region WeeklyScheduleResponsibleDto
        else if (returnMethod.equalsIgnoreCase("GetWeeklySchedule")) {
            onWeeklyScheduleCallback((WeeklyScheduleResponsibleDto.Result) result);
        }
        //endregion

        //region AbsentResponsibleDto
        else if (returnMethod.equalsIgnoreCase("GetAbsent")) {
            onAbsentCallback((AbsentResponsibleDto.Result) result);
        }
        //endregion

        return true;
    }

    /**
     * Accepts every state change without looking at the DTO or the response code.
     */
    @Override
    public boolean onMessageDtoChangeState(BaseDto baseDto, int responseCode) {
        return true;
    }

    /**
     * No-op: the start intent, flags and start id are not used to set up a service notification in
     * this subclass.
     */
    @Override
    public void setServiceNotification(Intent intent, int flags, int startId) {

    }

    /**
     * No-op: this subclass keeps no service notification that would need refreshing.
     */
    @Override
    public void refreshNotification() {

    }

    /**
     * Hands out the anonymous handler object below. Its handler methods are declared on no named
     * type, so Java code that holds it as an Object can reach them only by reflection, by method
     * name and parameter type.
     */
    @Override
    public Object getSubscribe() {
        return mSubscribeMethod;
    }

    /**
     * One public handler per pushed event. Each add, update and delete handler follows the same
     * order: look up the student by guid, log and stop if none is found, map the DTO to a model
     * keyed by the student's local id, and apply the database change. Only when that call returns
     * true does it notify the user and then forward the DTO to clients. A database call that
     * returns false therefore produces no notification and no broadcast, and nothing is logged for
     * it.
     */
    private Object mSubscribeMethod = new Object() {

        // Adds one lesson score. For a known student, the DTO is mapped and inserted. The model's
        // id is then copied into lessonScoreDto.modelId, so both the notification and the clients
        // see the DTO with the local row id filled in.
        public void AddLessonScore(LessonScoreDto lessonScoreDto) {
            StudentModel student = Db.Student.select(lessonScoreDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "AddLessonScore > Student = null");
            } else {
                long studentId = student.getId();
                LessonScoreModel lessonScore = LessonScoreMapper.convertDtoToModel(lessonScoreDto, studentId);
                if (Db.LessonScore.insert(lessonScore)) {
                    // Read only after insert reports success, and before sendDtoToClients, so
                    // clients receive the local id together with the DTO.
                    lessonScoreDto.modelId = lessonScore.getId();
                    sendNotifyLesson(student.getId(), lessonScoreDto, SamimClientHandler.Action.Add, student);
                    // Each type passes its own ClientFlags flag. Keep it the same across the
                    // type's add, update and delete.
                    sendDtoToClients(lessonScoreDto, "AddLessonScore", ClientFlags.FLAG_LESSON_SCORE, true);
                }
            }
        }

        // Replaces a stored lesson score with the mapped model through Db.LessonScore.update.
        // Unlike the add path, modelId is not assigned, so the DTO goes to clients with whatever
        // modelId it arrived with.
        public void UpdateLessonScore(LessonScoreDto lessonScoreDto) {
            StudentModel student = Db.Student.select(lessonScoreDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "UpdateLessonScore > Student = null");
            } else {
                long studentId = student.getId();
                LessonScoreModel lessonScore = LessonScoreMapper.convertDtoToModel(lessonScoreDto, studentId);
                if (Db.LessonScore.update(lessonScore)) {
                    sendNotifyLesson(student.getId(), lessonScoreDto, SamimClientHandler.Action.Edit, student);
                    sendDtoToClients(lessonScoreDto, "UpdateLessonScore", ClientFlags.FLAG_LESSON_SCORE, false);
                }
            }
        }

        // Removes a lesson score matched by the student's local id together with the DTO's guid,
        // so a guid stored under a different student does not match.
        public void DeleteLessonScore(LessonScoreDto lessonScoreDto) {
            StudentModel student = Db.Student.select(lessonScoreDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "DeleteLessonScore > Student = null");
            } else {
                long studentId = student.getId();
                LessonScoreMapper.convertDtoToModel(lessonScoreDto, studentId);
                if (Db.LessonScore.delete(studentId, lessonScoreDto.guid)) {
                    sendNotifyLesson(student.getId(), lessonScoreDto, SamimClientHandler.Action.Delete, student);
                    sendDtoToClients(lessonScoreDto, "DeleteLessonScore", ClientFlags.FLAG_LESSON_SCORE, false);
                }
            }
        }

        // Adds one discipline record and copies the inserted model's id into disciplineDto.modelId
        // before notifying and forwarding with FLAG_DISCIPLINE.
        public void AddDiscipline(DisciplineDto disciplineDto) {
            StudentModel student = Db.Student.select(disciplineDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "AddDiscipline > Student = null");
            } else {
                DisciplineModel discipline = DisciplineMapper.convertDtoToModel(disciplineDto, student.getId());
                if (Db.Discipline.insert(discipline)) {
                    disciplineDto.modelId = discipline.getId();
                    sendNotifyDiscipline(student.getId(), disciplineDto, SamimClientHandler.Action.Add, student);
                    sendDtoToClients(disciplineDto, "AddDiscipline", ClientFlags.FLAG_DISCIPLINE, true);
                }
            }
        }

        // Removes the discipline row matched by the student's local id and the DTO's guid. The
        // notification and the broadcast follow only if the delete reports success.
        public void DeleteDiscipline(DisciplineDto disciplineDto) {
            StudentModel student = Db.Student.select(disciplineDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "DeleteDiscipline > Student = null");
            } else {
                long studentId = student.getId();
                DisciplineMapper.convertDtoToModel(disciplineDto, student.getId());
                if (Db.Discipline.delete(studentId, disciplineDto.guid)) {
                    sendNotifyDiscipline(student.getId(), disciplineDto, SamimClientHandler.Action.Delete, student);
                    sendDtoToClients(disciplineDto, "DeleteDiscipline", ClientFlags.FLAG_DISCIPLINE, false);
                }
            }
        }

        // Updates a discipline row from the mapped model. No modelId is assigned on this path.
        public void UpdateDiscipline(DisciplineDto disciplineDto) {
            StudentModel student = Db.Student.select(disciplineDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "UpdateDiscipline > Student = null");
            } else {
                DisciplineModel discipline = DisciplineMapper.convertDtoToModel(disciplineDto, student.getId());
                if (Db.Discipline.update(discipline)) {
                    sendNotifyDiscipline(student.getId(), disciplineDto, SamimClientHandler.Action.Edit, student);
                    sendDtoToClients(disciplineDto, "UpdateDiscipline", ClientFlags.FLAG_DISCIPLINE, false);
                }
            }
        }

        // Adds one absence. The inserted model's id goes into absentDto.modelId before the
        // notification and the FLAG_ABSENT broadcast.
        public void AddAbsent(AbsentDto absentDto) {
            StudentModel student = Db.Student.select(absentDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "AddAbsent > Student = null");
            } else {
                AbsentModel absent = AbsentMapper.convertDtoToModel(absentDto, student.getId());
                if (Db.Absent.insert(absent)) {
                    absentDto.modelId = absent.getId();
                    sendNotifyAbsent(student.getId(), absentDto, SamimClientHandler.Action.Add, student);
                    sendDtoToClients(absentDto, "AddAbsent", ClientFlags.FLAG_ABSENT, true);
                }
            }
        }

        // Removes the absence row matched by the student's local id and the DTO's guid.
        public void DeleteAbsent(AbsentDto absentDto) {
            StudentModel student = Db.Student.select(absentDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "DeleteAbsent > Student = null");
            } else {
                long studentId = student.getId();
                AbsentMapper.convertDtoToModel(absentDto, student.getId());
                if (Db.Absent.delete(studentId, absentDto.guid)) {
                    sendNotifyAbsent(student.getId(), absentDto, SamimClientHandler.Action.Delete, student);
                    sendDtoToClients(absentDto, "DeleteAbsent", ClientFlags.FLAG_ABSENT, false);
                }
            }
        }

        // Updates an absence row from the mapped model, then notifies with Action.Edit.
        public void UpdateAbsent(AbsentDto absentDto) {
            StudentModel student = Db.Student.select(absentDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "UpdateAbsent > Student = null");
            } else {
                AbsentModel absent = AbsentMapper.convertDtoToModel(absentDto, student.getId());
                if (Db.Absent.update(absent)) {
                    sendNotifyAbsent(student.getId(), absentDto, SamimClientHandler.Action.Edit, student);
                    sendDtoToClients(absentDto, "UpdateAbsent", ClientFlags.FLAG_ABSENT, false);
                }
            }
        }

        // Adds one persuasive activity record and sets persuasiveActivityDto.modelId from the
        // inserted model before notifying and forwarding with FLAG_PERSUASIVEACTIVITY.
        public void AddPersuasiveActivity(PersuasiveActivityDto persuasiveActivityDto) {
            StudentModel student = Db.Student.select(persuasiveActivityDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "AddPersuasiveActivity > Student = null");
            } else {
                long studentId = student.getId();
                PersuasiveModel persuasive = PersuasiveMapper.convertDtoToModel(persuasiveActivityDto, studentId);
                if (Db.Persuasive.insert(persuasive)) {
                    persuasiveActivityDto.modelId = persuasive.getId();
                    sendNotifyPersuasive(student.getId(), persuasiveActivityDto, SamimClientHandler.Action.Add, student);
                    sendDtoToClients(persuasiveActivityDto, "AddPersuasiveActivity", ClientFlags.FLAG_PERSUASIVEACTIVITY, true);
                }
            }
        }

        // Updates a persuasive activity row. On success it notifies with Action.Edit and forwards
        // the DTO under the method name passed in the call below.
        public void UpdatePersuasiveActivity(PersuasiveActivityDto persuasiveActivityDto) {
            StudentModel student = Db.Student.select(persuasiveActivityDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "UpdatePersuasiveActivity > Student = null");
            } else {
                long studentId = student.getId();
                PersuasiveModel persuasive = PersuasiveMapper.convertDtoToModel(persuasiveActivityDto, studentId);
                if (Db.Persuasive.update(persuasive)) {
                    sendNotifyPersuasive(student.getId(), persuasiveActivityDto, SamimClientHandler.Action.Edit, student);
                    sendDtoToClients(persuasiveActivityDto, "EditPersuasiveActivity", ClientFlags.FLAG_PERSUASIVEACTIVITY, true);
                }
            }
        }

        // Removes the persuasive activity row matched by the student's local id and the DTO's
        // guid.
        public void DeletePersuasiveActivity(PersuasiveActivityDto persuasiveActivityDto) {
            StudentModel student = Db.Student.select(persuasiveActivityDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "DeletePersuasiveActivity > Student = null");
            } else {
                long studentId = student.getId();
                PersuasiveMapper.convertDtoToModel(persuasiveActivityDto, studentId);
                if (Db.Persuasive.delete(studentId, persuasiveActivityDto.guid)) {
                    sendNotifyPersuasive(student.getId(), persuasiveActivityDto, SamimClientHandler.Action.Delete, student);
                    sendDtoToClients(persuasiveActivityDto, "DeletePersuasiveActivity", ClientFlags.FLAG_PERSUASIVEACTIVITY, true);
                }
            }
        }

        // Replaces the student's whole weekly schedule from a carrier DTO. Each carrier item's
        // nested Time fields are flattened into one WeeklyScheduleDto.Item and one stored
        // WeeklyScheduleModel row. For example, a carrier with 3 items gives 3 inserted rows and
        // an Items list of 3 with modelId set, then one broadcast and one notification. An empty
        // item list leaves the student with no schedule rows and still broadcasts an empty
        // schedule.
        public void UpdateWeeklySchedule(WeeklyScheduleCarrierDto weeklyScheduleCarrierDto) {
            StudentModel student = Db.Student.select(weeklyScheduleCarrierDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "UpdateWeeklySchedule > Student = null");
                // Returning here leaves the stored schedule untouched, because the delete below is
                // never reached.
                return;
            }

            // Runs before any insert and its result is not checked, so the previous schedule's
            // rows are gone even if a later insert fails.
            Db.WeeklySchedule.delete(student.getId());
            // The DTO sent to clients copies the carrier's header fields: level, section, student
            // guid, publish date and guid.
            WeeklyScheduleDto weeklyScheduleDto = new WeeklyScheduleDto();
            weeklyScheduleDto.level = weeklyScheduleCarrierDto.level;
            weeklyScheduleDto.section = weeklyScheduleCarrierDto.section;
            weeklyScheduleDto.studentGuid = weeklyScheduleCarrierDto.studentGuid;
            weeklyScheduleDto.publishDate = weeklyScheduleCarrierDto.publishDate;
            weeklyScheduleDto.guid = weeklyScheduleCarrierDto.guid;
            weeklyScheduleDto.Items = new ArrayList<>();

            // weeklyScheduleItems must not be null: a for-each over null throws
            // NullPointerException, and by then the old rows have already been deleted.
            for (WeeklyScheduleCarrierDto.Item carrierItem :
                    weeklyScheduleCarrierDto.weeklyScheduleItems) {
                WeeklyScheduleCarrierDto.Time time = carrierItem.scheduleTime;
                WeeklyScheduleDto.Item item = new WeeklyScheduleDto.Item();
                item.bellName = carrierItem.bellName;
                item.teacherName = carrierItem.teacherName;
                item.lesson = carrierItem.lesson;
                item.weekDay = time.weekDay;
                item.startTime = time.startTime;
                item.startHour = time.startHour;
                item.startMin = time.startMin;
                item.finishTime = time.finishTime;
                item.finishHour = time.finishHour;
                item.finishMin = time.finishMin;

                weeklyScheduleDto.Items.add(item);

                // Each stored row repeats the schedule's section and level and uses the student's
                // local id, not the guid, as its key.
                WeeklyScheduleModel schedule = new WeeklyScheduleModel(null);
                schedule.section = weeklyScheduleDto.section;
                schedule.level = weeklyScheduleDto.level;
                schedule.studentId = student.getId();
                schedule.teacherName = item.teacherName;
                schedule.lesson = item.lesson;
                schedule.bellName = item.bellName;
                schedule.weekDay = item.weekDay;
                schedule.startTime = item.startTime;
                schedule.startHour = item.startHour;
                schedule.startMin = item.startMin;
                schedule.finishTime = item.finishTime;
                schedule.finishHour = item.finishHour;
                schedule.finishMin = item.finishMin;

                // On success the new row's id is written back into the item, so the DTO sent to
                // clients carries each row's local id.
                if (Db.WeeklySchedule.insert(schedule)) {
                    item.modelId = schedule.getId();
                } else {
                    // The first failed insert ends the handler. Rows inserted before it stay, and
                    // neither the broadcast nor the notification below is sent.
                    return;
                }
            }

            // Clients receive the flattened WeeklyScheduleDto, not the carrier. The notification
            // after it always uses Action.Edit.
            sendDtoToClients(weeklyScheduleDto, "UpdateWeeklySchedule", ClientFlags.FLAG_WEEKLYSCHEDULE, true);
            sendNotifyWeeklyschedule(student.getId(), weeklyScheduleCarrierDto, SamimClientHandler.Action.Edit, student);
        }

    };

    /**
     * Builds and posts a lesson-score notification. The switch picks a title from string resources
     * and a message made of fixed text plus the student's name and family; any other action leaves
     * both as empty strings. Tapping it opens LessonScoreActivity with the student's local id
     * under "student.id" and the DTO's lesson name under "lesson.name".
     */
    private void sendNotifyLesson(long studentId, LessonScoreDto lessonScoreDto, SamimClientHandler.Action action, StudentModel student) {
        String Title =""
                , notificationMessage = "";
        switch (action) {
            case Add:
                Title = getString(R.string.samim_notification_title_lesson_add);
                notificationMessage = "نمره جدید برای  " + student.name + " " + student.family + " " + "ثبت شد.";
                break;
            case Delete:
                Title = getString(R.string.samim_notification_title_lesson_delete);
                notificationMessage = "یکی از نمرات " + student.name + " " + student.family + " حذف شد.";
                break;
            case Edit:
                Title = getString(R.string.samim_notification_title_lesson_edit);
                notificationMessage = "یکی از نمرات " + student.name + " " + student.family + " " + "ویرایش شد.";
                break;
        }
        Intent notifyIntent = new Intent(SamimService.this, LessonScoreActivity.class);
        notifyIntent.putExtra("student.id", studentId);
        notifyIntent.putExtra("lesson.name", lessonScoreDto.lessonName);
        // Android treats PendingIntents that differ only in their extras as the same one, and with
        // flags 0 it keeps the first one's extras. The request code from
        // Helper.generateUniqueNumber() is what keeps each notification's extras apart, as long as
        // it differs between calls.
        PendingIntent pendingIntent = PendingIntent.getActivity(SamimService.this, Helper.generateUniqueNumber(), notifyIntent, 0);
        // setAutoCancel removes the notification once it is tapped. The large icon is decoded from
        // resources again on every call.
        Notification notification = new Notification.Builder(SamimService.this)
                .setContentTitle(Title)
                .setContentText(notificationMessage)
                .setTicker(notificationMessage)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_repertoire_larg))
                .setSmallIcon(R.drawable.ic_notify_repertoire_small)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true).build();

        // Each type posts under this same tag with its own id. A newer lesson-score notification
        // therefore replaces the previous one, while notifications of other types stay.
        getNotificationManager().notify("ir.miraria.samim.offline", 9004, notification);
    }

    /**
     * Same structure as sendNotifyLesson for persuasive activity records. The tap intent opens
     * PersuasiveActivity and carries only "student.id".
     */
    private void sendNotifyPersuasive(long studentId, PersuasiveActivityDto persuasiveActivityDto, SamimClientHandler.Action action, StudentModel student) {
        String Title =""
                , notificationMessage = "";
        switch (action) {
            case Add:
                Title = getString(R.string.samim_notification_title_persuasive_add);
                notificationMessage = "مورد تشویقی جدید برای " + student.name + " " + student.family + " " + "ثبت شد.";
                break;
            case Delete:
                Title = getString(R.string.samim_notification_title_persuasive_delete);
                notificationMessage = "یکی از موارد تشویقی " + student.name + " " + student.family + " حذف شد.";
                break;
            case Edit:
                Title = getString(R.string.samim_notification_title_persuasive_edit);
                notificationMessage = "یکی از موارد تشویقی " + student.name + " " + student.family + " " + "ویرایش شد.";
                break;
        }
        Intent notifyIntent = new Intent(SamimService.this, PersuasiveActivity.class);
        notifyIntent.putExtra("student.id", studentId);
        // Same reason as in sendNotifyLesson: a differing request code keeps earlier
        // notifications' intents from being merged with this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(SamimService.this, Helper.generateUniqueNumber(), notifyIntent, 0);
        Notification notification = new Notification.Builder(SamimService.this)
                .setContentTitle(Title)
                .setContentText(notificationMessage)
                .setTicker(notificationMessage)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_ovation_larg))
                .setSmallIcon(R.drawable.ic_notify_ovation_small)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true).build();

        // Its own id under the shared tag, so it replaces only the previous persuasive activity
        // notification.
        getNotificationManager().notify("ir.miraria.samim.offline", 9002, notification);
    }

    /**
     * Discipline notification: the title and message depend on the action, and tapping it opens
     * DisciplineActivity with "student.id". Any action other than Add, Delete or Edit posts empty
     * title and text.
     */
    private void sendNotifyDiscipline(long studentId, BaseContentDto discipline, SamimClientHandler.Action action, StudentModel student) {
        String Title =""
                , notificationMessage = "";
        switch (action) {
            case Add:
                Title = getString(R.string.samim_notification_title_discipline_add);
                notificationMessage = "مورد انضباطی جدید برای " + student.name + " " + student.family + " " + "ثبت شد.";
                break;
            case Delete:
                Title = getString(R.string.samim_notification_title_discipline_delete);
                notificationMessage = "یکی از موارد اننضباطی " + student.name + " " + student.family + " حذف شد.";
                break;
            case Edit:
                Title = getString(R.string.samim_notification_title_discipline_edit);
                notificationMessage = "یکی از موارد انضباطی " + student.name + " " + student.family + " " + "ویرایش شد.";
                break;
        }
        Intent notifyIntent = new Intent(SamimService.this, DisciplineActivity.class);
        notifyIntent.putExtra("student.id", studentId);
        PendingIntent pendingIntent = PendingIntent.getActivity(SamimService.this, Helper.generateUniqueNumber(), notifyIntent, 0);
        Notification notification = new Notification.Builder(SamimService.this)
                .setContentTitle(Title)
                .setContentText(notificationMessage)
                .setTicker(notificationMessage)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_punishment_larg))
                .setSmallIcon(R.drawable.ic_notify_punishment_small)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true).build();

        // Its own id under the shared tag, so it replaces only the previous discipline
        // notification.
        getNotificationManager().notify("ir.miraria.samim.offline", 9001, notification);
    }

    /**
     * Absence notification: same title and message selection by action, and tapping it opens
     * AbsentActivity with the student's local id.
     */
    private void sendNotifyAbsent(long studentId, BaseContentDto absent, SamimClientHandler.Action action, StudentModel student) {
        String Title =""
                , notificationMessage = "";
        switch (action) {
            case Add:
                Title = getString(R.string.samim_notification_title_absent_add);
                notificationMessage = "یک مورد غیبت برای " + student.name + " " + student.family + " " + "ثبت شد.";
                break;
            case Delete:
                Title = getString(R.string.samim_notification_title_absent_delete);
                notificationMessage = "یکی از غیبت های " + student.name + " " + student.family + " حذف شد.";
                break;
            case Edit:
                Title = getString(R.string.samim_notification_title_absent_edit);
                notificationMessage = "یکی از غیبت های " + student.name + " " + student.family + " " + "ویرایش شد.";
                break;
        }
        Intent notifyIntent = new Intent(SamimService.this, AbsentActivity.class);
        notifyIntent.putExtra("student.id", studentId);
        PendingIntent pendingIntent = PendingIntent.getActivity(SamimService.this, Helper.generateUniqueNumber(), notifyIntent, 0);
        Notification notification = new Notification.Builder(SamimService.this)
                .setContentTitle(Title)
                .setContentText(notificationMessage)
                .setTicker(notificationMessage)
                .setContentIntent(pendingIntent)
                // set large icon
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_absent_large))
                // set small icon
                .setSmallIcon(R.drawable.ic_notify_absent_small)
                // set sound
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true).build();

        // Its own id under the shared tag, so it replaces only the previous absence notification.
        getNotificationManager().notify("ir.miraria.samim.offline", 9005, notification);
    }

    /**
     * Weekly-schedule notification. Only Edit fills in the title and message, so a call with any
     * other action still posts a notification, with empty title and text. Tapping it opens
     * WeeklyScheduleActivity with "student.id".
     */
    private void sendNotifyWeeklyschedule(long studentId, BaseContentDto dto, SamimClientHandler.Action action, StudentModel student) {
        String Title =""
                , notificationMessage = "";
        switch (action) {
            case Edit:
                Title = getString(R.string.samim_notification_title_weeklyschedule_update);
                notificationMessage = "برنامه هفتگی " + student.name + " " + student.family + " " + "بروز شد.";
                break;
        }
        Intent notifyIntent = new Intent(SamimService.this, WeeklyScheduleActivity.class);
        notifyIntent.putExtra("student.id", studentId);
        PendingIntent pendingIntent = PendingIntent.getActivity(SamimService.this, Helper.generateUniqueNumber(), notifyIntent, 0);
        Notification notification = new Notification.Builder(SamimService.this)
                .setContentTitle(Title)
                .setContentText(notificationMessage)
                .setTicker(notificationMessage)
                .setContentIntent(pendingIntent)
                // set large icon
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_calendar_larg))
                // set small icon
                .setSmallIcon(R.drawable.ic_notify_calendar_small)
                // set sound
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true).build();

        // Its own id under the shared tag, so it replaces only the previous schedule notification.
        getNotificationManager().notify("ir.miraria.samim.offline", 9003, notification);
    }

    /**
     * Stores a full lesson-score list reply, and only when the server marked it successful. It
     * deletes all of the student's lesson scores, then inserts each returned DTO. If deleteAll
     * fails, no insert is tried and the result gets the delete-error message. Each failing insert
     * marks the result failed with the insert-error message, but the loop goes on: 5 DTOs with the
     * third failing leave 4 rows and isSuccessful false. An unknown student is only logged, and
     * the result stays as the server sent it.
     */
    private void onLessonScoreCallback(LessonScoreResponsibleDto.Result result) {
        if (result.isSuccessful) {
            StudentModel student = Db.Student.select(result.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "onLessonScoreCallback > Student = null");
            } else {
                long studentId = student.getId();
                if (!Db.LessonScore.deleteAll(studentId)) {
                    // The same Result object was passed in, so anyone who reads it after this
                    // callback sees the failure flag and message.
                    result.isSuccessful = false;
                    result.baseMessage = getString(R.string.samim_message_db_delete_error);
                } else {
                    for (LessonScoreDto lessonScoreDto :
                            result.lessonScoreDtos) {
                        LessonScoreModel lessonScore = LessonScoreMapper.convertDtoToModel(lessonScoreDto, studentId);
                        if (!Db.LessonScore.insert(lessonScore)) {
                            result.isSuccessful = false;
                            result.baseMessage = getString(R.string.samim_message_db_inset_error);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same replace-all flow for absences: delete every absence of the student, then insert each
     * DTO in result.absentDtos. Failures are recorded on the result, and the loop goes on past a
     * failed insert.
     */
    private void onAbsentCallback(AbsentResponsibleDto.Result result) {
        if (result.isSuccessful) {
            StudentModel student = Db.Student.select(result.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "onAbsentCallback > Student = null");
            } else {
                long studentId = student.getId();
                if (!Db.Absent.deleteAll(studentId)) {
                    result.isSuccessful = false;
                    result.baseMessage = getString(R.string.samim_message_db_delete_error);
                } else {
                    for (AbsentDto absentDto :
                            result.absentDtos) {
                        AbsentModel absent = AbsentMapper.convertDtoToModel(absentDto, studentId);
                        if (!Db.Absent.insert(absent)) {
                            result.isSuccessful = false;
                            result.baseMessage = getString(R.string.samim_message_db_inset_error);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same replace-all flow for discipline records, driven by result.disciplineDtos. A failed
     * deleteAll skips all inserts and records the delete error.
     */
    private void onDisciplineCallback(DisciplineResponsibleDto.Result result) {
        if (result.isSuccessful) {
            StudentModel student = Db.Student.select(result.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "onDisciplineCallback > Student = null");
            } else {
                long studentId = student.getId();
                if (!Db.Discipline.deleteAll(studentId)) {
                    result.isSuccessful = false;
                    result.baseMessage = getString(R.string.samim_message_db_delete_error);
                } else {
                    for (DisciplineDto disciplineDto :
                            result.disciplineDtos) {
                        DisciplineModel discipline = DisciplineMapper.convertDtoToModel(disciplineDto, studentId);
                        if (!Db.Discipline.insert(discipline)) {
                            result.isSuccessful = false;
                            result.baseMessage = getString(R.string.samim_message_db_inset_error);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the stored weekly schedule from a successful reply. It looks up the carrier's
     * student, deletes that student's schedule rows without checking the outcome, then stores one
     * model row per carrier item. A failed insert marks the result failed with the insert-error
     * message, and the loop keeps inserting the remaining items.
     */
    private void onWeeklyScheduleCallback(WeeklyScheduleResponsibleDto.Result result) {
        if (result.isSuccessful) {
            StudentModel student = Db.Student.select(result.weeklyScheduleCarrierDto.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "onWeeklyScheduleCallback > Student = null");
                return;
            }
            long studentId = student.getId();
            // Runs before any insert, so a reply whose inserts all fail leaves the student with no
            // schedule rows.
            Db.WeeklySchedule.delete(studentId);
            WeeklyScheduleDto weeklyScheduleDto = new WeeklyScheduleDto();
            weeklyScheduleDto.level = result.weeklyScheduleCarrierDto.level;
            weeklyScheduleDto.section = result.weeklyScheduleCarrierDto.section;
            weeklyScheduleDto.publishDate = result.weeklyScheduleCarrierDto.publishDate;

            for(WeeklyScheduleCarrierDto.Item carrierItem :
                    result.weeklyScheduleCarrierDto.weeklyScheduleItems) {
                WeeklyScheduleCarrierDto.Time time = carrierItem.scheduleTime;
                WeeklyScheduleDto.Item item = new WeeklyScheduleDto.Item();
                item.bellName = carrierItem.bellName;
                item.teacherName = carrierItem.teacherName;
                item.lesson = carrierItem.lesson;
                item.weekDay = time.weekDay;
                item.startTime = time.startTime;
                item.startHour = time.startHour;
                item.startMin = time.startMin;
                item.finishTime = time.finishTime;
                item.finishHour = time.finishHour;
                item.finishMin = time.finishMin;

                weeklyScheduleDto.Items = new ArrayList<>();
                weeklyScheduleDto.Items.add(item);

                WeeklyScheduleModel model = new WeeklyScheduleModel(null);
                model.section = weeklyScheduleDto.section;
                model.level = weeklyScheduleDto.level;
                model.studentId = Db.Student.select(result.weeklyScheduleCarrierDto.studentGuid).getId();
                model.teacherName = item.teacherName;
                model.lesson = item.lesson;
                model.bellName = item.bellName;
                model.weekDay = item.weekDay;
                model.startTime = item.startTime;
                model.startHour = item.startHour;
                model.startMin = item.startMin;
                model.finishTime = item.finishTime;
                model.finishHour = item.finishHour;
                model.finishMin = item.finishMin;

                // Unlike UpdateWeeklySchedule, a failed insert here does not stop the loop; it
                // only marks the result as failed.
                if (!Db.WeeklySchedule.insert(model)) {
                    result.isSuccessful = false;
                    result.baseMessage = getString(R.string.samim_message_db_inset_error);
                }
            }
        }
    }

    /**
     * Same replace-all flow for persuasive activity records, driven by
     * result.persuasiveActivityDtos. The result is marked failed on a delete or insert failure,
     * and an unknown student is only logged.
     */
    private void onPersuasiveCallback(PersuasiveActivityResponsibleDto.Result result) {
        if (result.isSuccessful) {
            StudentModel student = Db.Student.select(result.studentGuid);
            if (student == null) {
                Log.e(AppConfig.LOG_TAG, "onPersuasiveCallback > Student = null");
            } else {
                long studentId = student.getId();
                if (!Db.Persuasive.deleteAll(studentId)) {
                    result.isSuccessful = false;
                    result.baseMessage = getString(R.string.samim_message_db_delete_error);
                } else {
                    for (PersuasiveActivityDto persuasiveActivityDto :
                            result.persuasiveActivityDtos) {
                        PersuasiveModel persuasive = PersuasiveMapper.convertDtoToModel(persuasiveActivityDto, studentId);
                        if (!Db.Persuasive.insert(persuasive)) {
                            result.isSuccessful = false;
                            result.baseMessage = getString(R.string.samim_message_db_inset_error);
                        }
                    }
                }
            }
        }
    }

}
