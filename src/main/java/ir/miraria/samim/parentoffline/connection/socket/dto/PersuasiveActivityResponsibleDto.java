package ir.miraria.samim.parentoffline.connection.socket.dto;

import ir.miraria.library.connection.socket.dto.BaseDto;

import java.util.List;
import java.util.UUID;

/**
 * Pairs a student id with a Result that carries that student's persuasive activity records as
 * PersuasiveActivityDto items.
 */
public class PersuasiveActivityResponsibleDto extends BaseDto {
    public UUID studentGuid;

    public static final class Result extends BaseDto.Result {
        public UUID studentGuid;
        public List<PersuasiveActivityDto> persuasiveActivityDtos;
    }
}
