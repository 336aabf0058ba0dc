package com.prilelor.model.dto

/**
 * 请求设备信息参数
 */
data class Device(
    var ip: String = "", //Client IPv4 address
    var ipv6: String = "", //Client IPv6 address
    var ua: String = "", //User-Agent header of device
    var devicetype: Int = 1, //Device type
    var make: String = "", //Make of the device (e.g., “Samsung”)
    var model: String = "", // Model of the device (e.g., “GalaxyS6”)
    var carrier: Int = 0, //Network operator
    var network: Int = 0, //Network connection type
    var os: Int = 2, // Device OS type
    var osv: String = "", //Version of the OS running on device (e.g., “4.2.2”)
    var w: Int = 0, //Screen width
    var h: Int = 0, //Screen height
    var ppi: Int = 0, //Screen pixels per inch
    var dpi: Int = 0, //Screen dots per inch
    var pxratio:  Double = 0.0, //Device scale factor, physical pixels are not equal to equivalent pixels
    var orientation: Int = 0, //Screen orientation
    var idfa: String = "", //Apple identifier for advertising
    var idfa_md5: String = "", //MD5-hashed Apple advertising identifier
    var idfv: String = "", //IDFV device information
    var imei: String = "", //Device IMEI
    var imei_md5: String = "",  //MD5-hashed IMEI
    var oaid: String = "", //Device OAID
    var vaid: String = "", //Device VAID
    var android_id: String = "", //Device ANDROID_ID
    var android_id_md5: String = "", //MD5-hashed device ANDROID_ID
    var mac: String = "", //Device MAC address
    var mac_md5: String = "", //MD5-hashed device MAC address
    var aaid: String = "", //Device AAID
    var caid: String = "", //China advertising identifier
    var paid: String = "", //Device PAID
    var boot_mark: String = "", //Device boot mark
    var update_mark: String = "", //Device update mark
    var ag_version: String = "", //AG version
    var hms_version: String = "", // Huawei HMS service version
    var app_list: String = "", //Device application list
    var caid_ext: Caid? = null,
    var geo: Geo? = null
) {
    // Replaces the generated data class toString with one field per line, in declaration order, so
    // the output can be read at a glance in logs. equals, hashCode and copy are still generated
    // and compare every field. Every identifier field, including imei, oaid, android_id and mac,
    // is printed exactly as stored, so anything that logs this object records them in full.
    override  fun toString(): String {
        // trimIndent strips the common leading spaces and drops the blank first and last lines.
        // The whitespace-only line before the closing quotes stays as an empty line, so the text
        // ends with a newline. The spaces before each comma remain, and a null caid_ext or geo
        // prints as "null".
        return """
            ip              = $ip             ,
            ipv6            = $ipv6           ,
            ua              = $ua             ,
            devicetype      = $devicetype     ,
            make            = $make           ,
            model           = $model          ,
            carrier         = $carrier        ,
            network         = $network        ,
            os              = $os             ,
            osv             = $osv            ,
            w               = $w              ,
            h               = $h              ,
            ppi             = $ppi            ,
            dpi             = $dpi            ,
            pxratio         = $pxratio        ,
            orientation     = $orientation    ,
            idfa            = $idfa           ,
            idfa_md5        = $idfa_md5       ,
            idfv            = $idfv           ,
            imei            = $imei           ,
            imei_md5        = $imei_md5       ,
            oaid            = $oaid           ,
            vaid            = $vaid           ,
            android_id      = $android_id     ,
            android_id_md5  = $android_id_md5 ,
            mac             = $mac            ,
            mac_md5         = $mac_md5        ,
            aaid            = $aaid           ,
            caid            = $caid           ,
            paid            = $paid           ,
            boot_mark       = $boot_mark      ,
            update_mark     = $update_mark    ,
            ag_version      = $ag_version     ,
            hms_version     = $hms_version    ,
            app_list        = $app_list       ,
            caid_ext        = $caid_ext       ,
            geo             = $geo            ,
            
        """.trimIndent()
    }
}
