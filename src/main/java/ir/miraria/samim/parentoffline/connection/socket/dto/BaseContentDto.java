package ir.miraria.samim.parentoffline.connection.socket.dto;

import ir.miraria.library.connection.socket.dto.BaseDto;

import java.util.Date;
import java.util.UUID;

/**
 * Fields shared by every per-student record: the record's own guid, its student and its publish
 * date.
 */
public abstract class BaseContentDto extends BaseDto {
    public UUID guid;
    public UUID studentGuid;
    public Date publishDate;
}
