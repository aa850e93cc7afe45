/*
 * Adapts the generic network-service client handler to SamimService and to the school-record
 * message names that service uses. startService and bindService point the base class at
 * SamimService, using the context as an Activity. Pushed DTOs reach driveHandleReceivedDTO, where
 * the subscription name picks both the record kind and an Add, Edit or Delete action before one of
 * the onXReceived hooks is called. Replies reach driveHandleCallbacksDTO, which routes them by
 * method name to the matching onXCallback hook. Subclasses override only the hooks they need and
 * send requests through the invokeX methods, which use the same method names that the callback
 * dispatcher matches.
 */
package ir.miraria.samim.parentoffline.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.RemoteException;

import ir.miraria.library.connection.socket.dto.BaseDto;
import ir.miraria.library.handler.NetworkServiceClientHandler;
import ir.miraria.samim.parentoffline.connection.socket.dto.AbsentDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.AbsentResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.DisciplineDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.DisciplineResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.LessonScoreDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.LessonScoreResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.PersuasiveActivityDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.PersuasiveActivityResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.StudentResponsibleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.WeeklyScheduleDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.WeeklyScheduleResponsibleDto;
import ir.miraria.samim.parentoffline.service.SamimService;

/**
 * T is the context handed to the base class; the service methods below use it through
 * getActivityCast as an Activity.
 */
public abstract class SamimClientHandler<T> extends NetworkServiceClientHandler<T> {
    /**
     * Passes -1 as the object id when the caller supplies none.
     */
    public SamimClientHandler(T activityContext) {
        super(activityContext, -1);
    }

    public SamimClientHandler(T activityContext, int objectId) {
        super(activityContext, objectId);
    }

    @Override
    protected final void startService() {
        // Launches the service through SamimService.start, separately from binding.
        SamimService.start(getActivityCast());
    }

    @Override
    protected final boolean bindService(ServiceConnection serviceConnection) {
        Activity context = getActivityCast();
        // Flags of 0 leave out BIND_AUTO_CREATE, so this binding does not create the service by
        // itself; startService is what launches it.
        return context.bindService(new Intent(context, SamimService.class), serviceConnection, 0);
    }

    @Override
    protected final void onServiceError(String message) {

    }

    @Override
    protected final void driveHandleMessage(Message msg) {

    }

    @Override
    protected final void driveHandleReceivedDTO(String subscribe, BaseDto dto) {
        if (subscribe.equalsIgnoreCase("AddLessonScore")) {
            onLessonScoreReceived((LessonScoreDto) dto, Action.Add);
        } else if (subscribe.equalsIgnoreCase("UpdateLessonScore")) {
            onLessonScoreReceived((LessonScoreDto) dto, Action.Edit);
        } else if (subscribe.equalsIgnoreCase("DeleteLessonScore")) {
            onLessonScoreReceived((LessonScoreDto) dto, Action.Delete);
        } else if (subscribe.equalsIgnoreCase("AddDiscipline")) {
            onDisciplineReceived((DisciplineDto) dto, Action.Add);
        } else if (subscribe.equalsIgnoreCase("DeleteDiscipline")) {
            onDisciplineReceived((DisciplineDto) dto, Action.Delete);
        } else if (subscribe.equalsIgnoreCase("UpdateDiscipline")) {
            onDisciplineReceived((DisciplineDto) dto, Action.Edit);
        } else if (subscribe.equalsIgnoreCase("AddPersuasiveActivity")) {
            onPersuasiveReceived((PersuasiveActivityDto) dto, Action.Add);
        } else if (subscribe.equalsIgnoreCase("EditPersuasiveActivity")) {
            onPersuasiveReceived((PersuasiveActivityDto) dto, Action.Edit);
        } else if (subscribe.equalsIgnoreCase("DeletePersuasiveActivity")) {
            onPersuasiveReceived((PersuasiveActivityDto) dto, Action.Delete);
        } else if (subscribe.equalsIgnoreCase("UpdateWeeklySchedule")) {
            // Weekly schedule has only an update event, and it is always reported as Edit; no Add
            // or Delete reaches onWeeklyScheduleReceived.
            onWeeklyScheduleReceived((WeeklyScheduleDto) dto, Action.Edit);
        } else if (subscribe.equalsIgnoreCase("AddAbsent")) {
            onAbsentReceived((AbsentDto) dto, Action.Add);
        } else if (subscribe.equalsIgnoreCase("UpdateAbsent")) {
            onAbsentReceived((AbsentDto) dto, Action.Edit);
        } else if (subscribe.equalsIgnoreCase("DeleteAbsent")) {
            onAbsentReceived((AbsentDto) dto, Action.Delete);
        }
    }

    /**
     * The receive hooks do nothing by default; a subclass overrides the ones it needs and gets the
     * DTO already cast along with the action.
     */
    protected void onWeeklyScheduleReceived(WeeklyScheduleDto weeklyScheduleDto, Action action) {

    }

    protected void onLessonScoreReceived(LessonScoreDto scoreDto, Action action) {

    }

    protected void onDisciplineReceived(DisciplineDto disciplineDto, Action action) {

    }

    protected void onAbsentReceived(AbsentDto absent, Action action) {

    }

    protected void onPersuasiveReceived(PersuasiveActivityDto persuasive, Action action) {

    }

    @Override
    protected final void driveHandleCallbacksDTO(String methodName, BaseDto.Result result) {
        if (methodName.equalsIgnoreCase("GetStudent")) {
            onStudentCallback((StudentResponsibleDto.Result) result);
        } else if (methodName.equalsIgnoreCase("GetWeeklySchedule")) {
            onWeeklyScheduleCallback((WeeklyScheduleResponsibleDto.Result) result);
        } else if (methodName.equalsIgnoreCase("GetDiscipline")) {
            onDisciplineCallback((DisciplineResponsibleDto.Result) result);
        } else if (methodName.equalsIgnoreCase("GetPersuasive")) {
            onPersuasiveCallback((PersuasiveActivityResponsibleDto.Result) result);
        } else if (methodName.equalsIgnoreCase("GetLessonScore")) {
            onLessonScoreCallback((LessonScoreResponsibleDto.Result) result);
        } else if (methodName.equalsIgnoreCase("GetAbsent")) {
            onAbsentCallback((AbsentResponsibleDto.Result) result);
        }
    }

    /**
     * The callback hooks are empty by default, so a reply is dropped unless a subclass overrides
     * the matching hook.
     */
    protected void onStudentCallback(StudentResponsibleDto.Result result) {

    }

    protected void onWeeklyScheduleCallback(WeeklyScheduleResponsibleDto.Result result) {

    }

    protected void onDisciplineCallback(DisciplineResponsibleDto.Result result) {

    }

    protected void onPersuasiveCallback(PersuasiveActivityResponsibleDto.Result result) {

    }

    protected void onLessonScoreCallback(LessonScoreResponsibleDto.Result result) {

    }

    protected void onAbsentCallback(AbsentResponsibleDto.Result result) {

    }

    /**
     * Sends the request under GetStudent and returns sendCallback's value unchanged; a
     * RemoteException from the service propagates to the caller.
     */
    public long invokeStudent(StudentResponsibleDto requestDto) throws RemoteException {
        return sendCallback(requestDto, "GetStudent");
    }

    /**
     * Replies come back through onWeeklyScheduleCallback, since GetWeeklySchedule is the name the
     * dispatcher matches.
     */
    public long invokeWeeklySchedule(WeeklyScheduleResponsibleDto requestDto) throws RemoteException {
        return sendCallback(requestDto, "GetWeeklySchedule");
    }

    public long invokeDiscipline(DisciplineResponsibleDto requestDto) throws RemoteException {
        return sendCallback(requestDto, "GetDiscipline");
    }

    /**
     * The name GetAbsent must stay identical to the branch in driveHandleCallbacksDTO, or replies
     * will not reach onAbsentCallback.
     */
    public long invokeAbsent(AbsentResponsibleDto requestDto) throws RemoteException {
        return sendCallback(requestDto, "GetAbsent");
    }

    public long invokePersuasive(PersuasiveActivityResponsibleDto requestDto) throws RemoteException {
        return sendCallback(requestDto, "GetPersuasive");
    }

    public long invokeLessonScore(LessonScoreResponsibleDto requestDto) throws RemoteException {
        return sendCallback(requestDto, "GetLessonScore");
    }

    /**
     * The kind of change a pushed DTO reports, taken from the prefix of its subscription name;
     * both Update and Edit prefixes map to Edit.
     */
    public enum Action {
        Add, Edit, Delete
    }
}
