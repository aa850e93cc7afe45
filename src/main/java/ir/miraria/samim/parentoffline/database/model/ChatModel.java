/*
 * Maps one chat message to the ActiveAndroid table chat, holding its text, receiver, read flag,
 * time and a delivery state. The STATE_ constants are the int codes 1 to 5 for that state, but
 * nothing in this class restricts state to them.
 */
package ir.miraria.samim.parentoffline.database.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ir.miraria.library.database.model.BaseModel;

import java.util.Date;
import java.util.UUID;

@Table(name = "chat")
public class ChatModel extends BaseModel {

    @Column(name = "messageId")
    public UUID messageId;

    @Column(name = "state")
    public int state;

    @Column(name = "reciever")
    public long recieverId;

    @Column(name = "message")
    public String message;

    @Column(name = "isread")
    public boolean isRead;

    @Column(name = "date")
    public Date date;

    public ChatModel(){ super(); }

    public ChatModel(UUID id) {
        super(id);
    }

    public static final int STATE_SENDING = 1;
    public static final int STATE_SENDED = 2;
    public static final int STATE_DELIVERED = 3;
    public static final int STATE_SEENED = 4;
    public static final int STATE_FAILED = 5;
}
