/*
 * Serves the vending-cabinet list and one cabinet's cell list to external callers through signed
 * POST requests. Each endpoint takes the raw body as a string and parses it into a CommonRequest
 * that wraps a CabinetVO. A parse that yields null is rejected at once. Otherwise the sign and
 * body are logged and the signature is checked against the whole raw body before an application
 * service is called. Both services are supplied through the constructor and held in final fields.
 */
package com.elbetix.api.controller;

import com.elbetix.common.core.dto.ResponseDTO;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.cell.CabinetCellApplicationService;
import com.elbetix.domain.cabinet.cell.db.CabinetCellDO;
import com.elbetix.domain.cabinet.smartCabinet.SmartCabinetApplicationService;
import com.elbetix.domain.cabinet.smartCabinet.db.SmartCabinetDO;
import com.elbetix.domain.cabinet.smartCabinet.vo.CabinetVO;
import com.elbetix.domain.shop.payment.SignUtils;
import com.elbetix.domain.shop.payment.dto.CommonRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 售货机API
 *
 */
@RestController
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RequestMapping("/api/cabinets")
public class CabinetController {

    private static final Logger log = LoggerFactory.getLogger(CabinetController.class);

    private final SmartCabinetApplicationService smartCabinetApplicationService;
    private final CabinetCellApplicationService cabinetCellApplicationService;


    @PostMapping("/list")
    public ResponseDTO<List<SmartCabinetDO>> getConsumablesCabinetList( @RequestBody String body) {

        // The body is bound as a plain String rather than a mapped object, so the exact text
        // received is still on hand for the signature check further down.
        CommonRequest<CabinetVO> notifyRequest = CommonRequest.build(body,
                CabinetVO.class);

        if (notifyRequest == null) {
            return ResponseDTO.fail(new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "请求参数无效"));
        }
        log.info("getConsumablesCabinetList sign:{}, body:{}", notifyRequest.getSign(), body);

        // The signature is verified over the unparsed body text, not over the parsed fields. A
        // mismatch returns a failure response without reaching the service.
        if (!SignUtils.checkOpenSign("YOUR_OPEN_APP_ID", notifyRequest.getSign(), body)) {

            return ResponseDTO.fail(new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "sign校验失败"));

        }




        return ResponseDTO.ok(smartCabinetApplicationService.getConsumablesCabinetList());
    }


    @PostMapping("/cells")
    public ResponseDTO<List<CabinetCellDO>> getConsumablesCabinetCellsList( @RequestBody String body) {

        CommonRequest<CabinetVO> notifyRequest = CommonRequest.build(body,
                CabinetVO.class);

        if (notifyRequest == null) {
            return ResponseDTO.fail(new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "请求参数无效"));
        }
        log.info("getConsumablesCabinetCellsList sign:{}, body:{}", notifyRequest.getSign(), body);

        if (!SignUtils.checkOpenSign("YOUR_OPEN_APP_ID", notifyRequest.getSign(), body)) {

            return ResponseDTO.fail(new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "sign校验失败"));

        }



        // Only the cabinetId from the parsed business content is used, to choose which cabinet's
        // cells are returned.
        return ResponseDTO.ok(cabinetCellApplicationService.selectCabinetCellDOList(notifyRequest.getBizContent().getCabinetId()));
    }



    public CabinetController(SmartCabinetApplicationService smartCabinetApplicationService,
                             CabinetCellApplicationService cabinetCellApplicationService) {
        this.smartCabinetApplicationService = smartCabinetApplicationService;
        this.cabinetCellApplicationService = cabinetCellApplicationService;
    }
}
