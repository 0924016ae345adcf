/*
 * Assembles a bank-payment voucher email: a single base64 attachment, an upper-cased subject and
 * an HTML body listing the deposit. createEmailVoucherBank copies payer and bank names from the
 * voucher DTO, and receipt number, amount and date from the transfer DTO, into a
 * DepositConfirmation, then renders that record with generateTemplateVoucherBankSubscription.
 * Every value placed in the HTML goes through escapeHtml first.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import ec.tws2.back.lhia.marcimex.models.data.DepositConfirmation;
import ec.tws2.back.lhia.marcimex.models.data.EmailVoucher;
import ec.tws2.back.lhia.marcimex.models.data.FileVoucher;
import ec.tws2.back.lhia.marcimex.models.dto.BankTransferDto;
import ec.tws2.back.lhia.marcimex.models.dto.VoucherBankPaymentDto;

import java.util.Collections;
import java.util.List;

public class UtilEmail {


    public static EmailVoucher createEmailVoucherBank(VoucherBankPaymentDto voucherBank, BankTransferDto bankTransferDto, String fileBase64, String codeEmail, List<String> emailList, String urlImage) {

        FileVoucher fileVoucher = new FileVoucher();
        // The extension comes straight from the document type, so a type of pdf gives
        // "document.pdf"; the base64 content is stored unchanged.
        fileVoucher.setFileName("document." + voucherBank.getDocumentType());
        fileVoucher.setFileBase64(fileBase64);
        String fullName = voucherBank.getFirstName() + " " + voucherBank.getLastName();
        // The subject reads PAGO DE CUOTA, then account bank, identification and full name joined
        // by " - ", and is upper-cased when the EmailVoucher is built; a null part appears as the
        // text null.
        String subject = "PAGO DE CUOTA" + " - " + voucherBank.getNameBankAccount() + " - " + voucherBank.getIdentification() + " - " + fullName;

        DepositConfirmation depositConfirmation = new DepositConfirmation();
        // Only the client name is upper-cased in the body; cédula and bank names keep their
        // original case.
        depositConfirmation.setNombreCliente(fullName.toUpperCase());
        depositConfirmation.setCedula(voucherBank.getIdentification());
        depositConfirmation.setBancoEmisor(voucherBank.getNameBankAccount());
        depositConfirmation.setBancoReceptor(voucherBank.getNameBankPayment());
        // A missing receipt number shows as nine asterisks instead of null in the email.
        depositConfirmation.setNumeroComprobante(bankTransferDto.getComprobante() != null ? bankTransferDto.getComprobante() : "*********");
        // Amount and date are passed on as the transfer DTO holds them; their text in the email
        // comes from toString through escapeHtml.
        depositConfirmation.setValor(bankTransferDto.getMonto());
        depositConfirmation.setFecha(bankTransferDto.getFecha());

        System.out.println(depositConfirmation);
        // The attachment list is Collections.singletonList, which is immutable and holds exactly
        // this one file.
        return new EmailVoucher(emailList, true, subject.toUpperCase(), generateTemplateVoucherBankSubscription(depositConfirmation, urlImage, voucherBank), codeEmail, Collections.singletonList(fileVoucher));

    }

    /**
     * Builds a fixed 600-pixel table: the voucher image linked to its own URL, seven deposit rows
     * from the DepositConfirmation, and a contact row with the sender's number read straight from
     * voucherBank. Attribute values are single-quoted, which is why escapeHtml also encodes the
     * apostrophe; without that, a quote in imageUrl would end the href or src attribute early.
     */
    public static String generateTemplateVoucherBankSubscription(DepositConfirmation request, String imageUrl, VoucherBankPaymentDto voucherBank) {
        return "<html><body style='font-family: Arial, sans-serif; margin: 0; padding: 20px; background-color: #f9f9f9;'>" +
                "<table role='presentation' width='600' align='center' cellpadding='0' cellspacing='0' style='background-color: #ffffff; padding: 20px 0px; border-radius: 8px; box-shadow: 0px 4px 10px rgba(0, 0, 0, 0.1);'>" +
                "<tr><td align='center' style='color:#002855; font-size: 24px; font-weight: bold;'>Confirmación de Depósito</td></tr>" +
                "<tr><td style='padding: 20px;'>" +
                "<table width='100%' cellpadding='10' cellspacing='0' style='border-collapse: collapse;'>" +
                "<tr><td colspan='2' align='center'><a href='" + escapeHtml(imageUrl) + "' target='_blank' style='text-decoration: none;'>" +
                "<img src='" + escapeHtml(imageUrl) + "' alt='Comprobante de Depósito' width='100%' height='auto' style='display: block; max-height: 500px; object-fit: contain; border: 2px solid #ddd; border-radius: 5px; box-shadow: 0px 2px 5px rgba(0, 0, 0, 0.2);'/>" +
                "</a></td></tr>" +
                "<tr><td colspan='2' align='center' style='background-color: #002855; color: #ffffff; font-size: 20px; font-weight: bold; padding: 10px; border-radius: 5px 5px 0 0;'>Detalles del Depósito</td></tr>" +

                "<tr><th style='border: 1px solid #ddd; background-color: #f0f0f0; text-align: left; padding: 10px;'>Nombre Cliente</th>" +
                "<td style='border: 1px solid #ddd; padding: 10px;'>" + escapeHtml(request.getNombreCliente()) + "</td></tr>" +

                "<tr><th style='border: 1px solid #ddd; background-color: #f0f0f0; text-align: left; padding: 10px;'>Cédula</th>" +
                "<td style='border: 1px solid #ddd; padding: 10px;'>" + escapeHtml(request.getCedula()) + "</td></tr>" +

                "<tr><th style='border: 1px solid #ddd; background-color: #f0f0f0; text-align: left; padding: 10px;'>Banco Emisor</th>" +
                "<td style='border: 1px solid #ddd; padding: 10px;'>" + escapeHtml(request.getBancoEmisor()) + "</td></tr>" +

                "<tr><th style='border: 1px solid #ddd; background-color: #f0f0f0; text-align: left; padding: 10px;'>Banco Receptor</th>" +
                "<td style='border: 1px solid #ddd; padding: 10px;'>" + escapeHtml(request.getBancoReceptor()) + "</td></tr>" +

                "<tr><th style='border: 1px solid #ddd; background-color: #f0f0f0; text-align: left; padding: 10px;'>Nro. Comprobante</th>" +
                "<td style='border: 1px solid #ddd; padding: 10px;'>" + escapeHtml(request.getNumeroComprobante()) + "</td></tr>" +

                "<tr><th style='border: 1px solid #ddd; background-color: #f0f0f0; text-align: left; padding: 10px;'>Valor</th>" +
                "<td style='border: 1px solid #ddd; padding: 10px;'>" + escapeHtml(request.getValor()) + "</td></tr>" +

                "<tr><th style='border: 1px solid #ddd; background-color: #f0f0f0; text-align: left; padding: 10px;'>Fecha</th>" +
                "<td style='border: 1px solid #ddd; padding: 10px;'>" + escapeHtml(request.getFecha()) + "</td></tr>" +

                "<tr><td colspan='2'></td></tr>" +
                "<tr><td colspan='2' align='center' style='background-color: #002855; color: #ffffff; font-size: 20px; font-weight: bold; padding: 10px; border-radius: 5px 5px 0 0;'>Detalle de Contacto</td></tr>" +

                "<tr><th style='border: 1px solid #ddd; background-color: #f0f0f0; text-align: left; padding: 10px;'>Teléfono remitente</th>" +
                "<td style='border: 1px solid #ddd; padding: 10px;'>" + escapeHtml(voucherBank.getNumber()) + "</td></tr>" +

                "</table>" +
                "</td></tr>" +
                "<tr><td align='center' style='color: #888888; font-size: 12px; padding: 10px;'>Este es un correo automático. Por favor, no responder.</td></tr>" +
                "</table></body></html>";
    }

    private static String escapeHtml(Object value) {
        // String.valueOf turns null into the text "null" and other objects, such as amounts or
        // dates, into their toString form, so any field type can be passed.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Each character is handled once, so "A&B<1>" becomes "A&amp;B&lt;1&gt;"; text that is
            // already escaped is escaped again, so "&amp;" becomes "&amp;amp;".
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

}
