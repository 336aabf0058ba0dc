/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method pairs an HTTP verb and
 * path with annotated parameters, and Retrofit builds the request from them at call time. Every
 * method returns an RxJava 1 Observable; most wrap their payload in HttpResult<T>, while a few map
 * the whole response body straight onto a bean. Relative paths resolve against the base URL of
 * whichever Retrofit instance creates this interface, but the two ad calls at the end use absolute
 * URLs on a separate host and bypass that base. Several method names are overloaded, and Kotlin
 * picks the overload from the argument types.
 */
package com.prilelor.http

import androidx.collection.ArrayMap

import com.prilelor.model.dto.AdsDto
import com.prilelor.model.dto.AdsSettingBean
import com.prilelor.model.dto.BidRequest
import com.prilelor.model.dto.ChangeIconBean
import com.prilelor.model.dto.CityDto
import com.prilelor.model.dto.DevicesPointDto
import com.prilelor.model.dto.ExpertsBean
import com.prilelor.model.dto.FAQBean
import com.prilelor.model.dto.FeedBackBean
import com.prilelor.model.dto.FeekDto
import com.prilelor.model.dto.ImageCodeBean
import com.prilelor.model.dto.LastLaundryBean
import com.prilelor.model.dto.LaundryAddressBean
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.LaundryTypeBean
import com.prilelor.model.dto.LoginBean
import com.prilelor.model.dto.MessageBean
import com.prilelor.model.dto.NewPingBean
import com.prilelor.model.dto.NewsBean
import com.prilelor.model.dto.OpenBean
import com.prilelor.model.dto.OpenCammond
import com.prilelor.model.dto.OpenImages
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.OrderRechargeBean
import com.prilelor.model.dto.OrderTypeBean
import com.prilelor.model.dto.PayAliResultBean
import com.prilelor.model.dto.PayBackBean
import com.prilelor.model.dto.PayBean
import com.prilelor.model.dto.PayResultBean
import com.prilelor.model.dto.Purchase
import com.prilelor.model.dto.Ranking
import com.prilelor.model.dto.Recharge
import com.prilelor.model.dto.RechargePackage
import com.prilelor.model.dto.RegistBean
import com.prilelor.model.dto.RegisterDto
import com.prilelor.model.dto.SchoolDto
import com.prilelor.model.dto.SchoolUser
import com.prilelor.model.dto.SspAdDto
import com.prilelor.model.dto.SspAdDto3
import com.prilelor.model.dto.TaskBean
import com.prilelor.model.dto.UpgradeBeans
import com.prilelor.model.dto.UpgradeSendBean
import com.prilelor.model.dto.UserBean
import com.prilelor.model.dto.UserChangeProfileBean
import com.prilelor.model.dto.UserLoginBean
import com.prilelor.model.dto.UserRegistBean
import com.prilelor.model.dto.UserResetBean

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.tormevel.base.http.HttpResult

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import rx.Observable

/**
 * @Description :Retrofit的api访问方式
 */
interface HttpApiService {


    //获取验证码
    @GET("api/v1/order/code")
    fun userOrderCode(@Query("m") mobile: String): Observable<UserRegistBean>

    //忘记密码获取验证码
    @GET("api/v1/user/newCode")
    fun getUserCode(
        @Query("m") mobile: String,
        @Query("type") type: String,
        @Query("code") checkCode: String
    ): Observable<UserRegistBean>

    //会员登录、注册功能
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * The LoginBean is serialized by the Retrofit instance's converter, and these fixed headers
     * declare it as JSON. The result is UserLoginBean itself, not HttpResult<UserLoginBean>, so
     * the converter must map the whole response body onto that bean. Any status or error fields
     * have to be read from the bean rather than from an HttpResult wrapper.
     */
    @POST("api/v1/user/login")
    fun userLogin(@Body body: LoginBean): Observable<UserLoginBean>

    //校验token是否有效
    @GET("api/v1/user/token/{token}")
    fun userCheckToken(@Path("token") token: String): Observable<HttpResult<Any>>

    //注册/重置会员
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * Retrofit sends both the fixed headers above and every entry of the per-call ArrayMap header
     * map. Because the header map is a method parameter, each call can add its own extra headers.
     * As with login, the response is decoded directly as RegisterDto, with no HttpResult around
     * it.
     */
    @POST("api/v1/user/regist")
    fun userRegist(@HeaderMap header: ArrayMap<String, String>, @Body body: RegistBean):
            Observable<RegisterDto>

    //重置密码
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * The reset data travels as a JSON body. The reply is typed HttpResult<Any>, so callers can
     * only inspect the wrapper's status and cannot read a typed payload.
     */
    @POST("api/v1/user/password/reset")
    fun userResetPwd(@Body changePwdBean: UserResetBean): Observable<HttpResult<Any>>

    //修改个人信息
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * This POST shares its path with the getUserProfile GET below; only the HTTP method tells them
     * apart. Unlike the GET, this call carries no header map, so the only headers sent are the
     * fixed JSON ones above.
     */
    @POST("api/v1/user/profile")
    fun userChangeProfile(@Body userChangeProfile: UserChangeProfileBean): Observable<HttpResult<Any>>


    //个人信息
    @GET("api/v1/user/profile")
    fun getUserProfile(
        @HeaderMap headers: ArrayMap<String, String>,
        @Query("userId") userId: String
    ): Observable<HttpResult<UserBean>>

    //找洗衣机的选项
    @GET("api/v1/order/category")
    fun orderCategory(): Observable<HttpResult<List<OrderTypeBean>>>

    //获取设备信息
    @GET("api/v1/product/{id}")
    fun getLaundryDetails(
        @Path("id") id: String,
        @QueryMap map: ArrayMap<String, String>
    ): Observable<HttpResult<LaundryBean>>

    //获取设备信息
    @GET("api/v1/product/imei/{id}")
    fun getDeviceImei(
        @Path("id") id: String,
        @QueryMap map: ArrayMap<String, String>
    ): Observable<HttpResult<LaundryBean>>

    //获取设备信息
    @GET("api/v1/product/base")
    fun getLaundryAddress(
        @Query("longitude") longitude: String,
        @Query("latitude") latitude: String,
        @Query("page") pageNumber: String,
        @Query("size") pageSize: String
    ): Observable<HttpResult<List<LaundryAddressBean>>>

    //下单任务
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    @POST("api/v1/order")
    fun userOrder(
        @Query("userId") userId: String,
        @Query("productId") productId: String,
        @Query("packageId") packageId: String
    ): Observable<HttpResult<OrderBean>>


    //下单预约
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * This call has the same shape as userOrder: three query parameters, no body and an OrderBean
     * result. Only the path differs, so the server tells an appointment from an immediate order by
     * the endpoint alone.
     */
    @POST("api/v1/order/appointment")
    fun orderAppointment(
        @Query("userId") userId: String,
        @Query("productId") productId: String,
        @Query("packageId") packageId: String
    ): Observable<HttpResult<OrderBean>>

    //优惠任务
    @GET("api/v1/order/recommendOrder")
    fun `order$recommendOrder`(
        @Query("userId") userId: String,
        @Query(
            "productId"
        ) productId: String
    ): Observable<HttpResult<OrderBean>>

    //logout
    @GET("api/v1/user/logout")
    fun userLogout(@Query("token") token: String): Observable<HttpResult<Any>>

    /**
     * The part name contains a quote and a filename clause, so Retrofit's Content-Disposition
     * header comes out as form-data; name="file"; filename="avatar.png". Every upload is therefore
     * named avatar.png whatever its real content, and the part's Content-Type is taken from the
     * RequestBody the caller builds. The path placeholder is called profileId but is bound to the
     * userId argument. The response is decoded directly as ChangeIconBean.
     */
    @Multipart
    @POST("api/v1/user/uploadPortrait/{profileId}")
    fun userProtrait(
        @Path("profileId") userId: String,
        @Part("file\"; filename=\"avatar.png") files: RequestBody
    ): Observable<ChangeIconBean>

    //订单积分
    @GET("api/v1/order/trackOrderScore")
    fun getOrderScore(
        @Query("userId") userId: String,
        @Query("orderId") orderId: String
    ): Observable<HttpResult<Any>>


    //订单积分
    @GET("api/v1/order/toTrackOrderScore")
    fun payOrderScore(
        @Query("userId") userId: String,
        @Query("orderId") orderId: String
    ): Observable<HttpResult<Any>>


    //预约订单追踪
    @GET("api/v1/order/trackOrderAppointment")
    fun yuyueStart(
        @Query("userId") userId: String,
        @Query("orderId") orderId: String
    ): Observable<HttpResult<LastLaundryBean>>

    //判断是否是校园
    @GET("api/v1/product/school")
    fun `product$school`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<SchoolDto>>

    //判断是否是校园
    @GET("api/v1/user/userSchool/{userId}")
    fun `product$school`(@Path("userId") userId: String): Observable<HttpResult<SchoolUser>>

    //查询校园
    @GET("api/v1/product/school")
    fun `product$schools`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<SchoolDto>>>


    //下单二检订单
    @GET("api/v1/order/check")
    fun `order$check`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<Any>>


    //订单详情
    @GET("api/v1/order/{id}")
    fun getOrderDetails(@Path("id") id: String): Observable<HttpResult<OrderBean>>

    //订单列表
    @GET("api/v1/order")
    fun getOrderList(
        @Query("userId") userId: String,
        @Query("bigStatus") bigStatus: String,
        @Query("page") page: String,
        @Query("size") size: String
    ): Observable<HttpResult<List<OrderBean>>>

    //订单水量
    @GET("api/v1/order/water")
    fun getWater(@Query("orderId") orderId: String): Observable<HttpResult<String>>

    //取消二检订单
    @GET("api/v1/order/cancelPay")
    fun `order$cancelPay`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<Any>>


    //注销账号
    @POST("api/v1/user/unregister")
    fun unregister(
        @Body body: RequestBody,
        @Query("token") token: String
    ): Observable<HttpResult<Any>>

    //推送id
    @GET("api/v1/user/pushRegistration")
    fun pushRegistration(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<Any>>

    //省
    @GET("api/v1/user/province")
    fun province(): Observable<HttpResult<List<CityDto>>>

    //市
    @GET("api/v1/user/city/{provinceId}")
    fun city(@Path("provinceId") provinceId: String): Observable<HttpResult<List<CityDto>>>

    //区
    @GET("api/v1/user/school/{schoolId}")
    fun school(@Path("schoolId") schoolId: String): Observable<HttpResult<List<SchoolDto>>>

    //未完成订单
    @GET("api/v1/order/noComplete")
    fun getNocomplete(
        @Query("userId") userId: String,
        @Query("page") page: String,
        @Query("size") size: String
    ): Observable<HttpResult<List<OrderBean>>>

    //提交退款信息
    @Multipart
    @POST("api/v1/order/refundImages")
    fun refundImages(
        @PartMap map: ArrayMap<String, RequestBody?>,
        @Part files: MutableList<MultipartBody.Part?>
    ): Observable<HttpResult<Any>>

    //退款校验
    @GET("api/v1/order/refundCheck")
    fun refundCheck(@Query("orderId") orderId: String): Observable<HttpResult<Any>>

    //服务条款
    @GET("api/v1/app/serviceTerms")
    fun serviceTerms(): Observable<HttpResult<Any>>

    //帮助反馈
    @GET("api/v1/app/help")
    fun `app$help`(): Observable<HttpResult<String>>

    //关于
    @GET("api/v1/app/about")
    fun `app$about`(): Observable<HttpResult<Any>>

    //关于
    @GET("api/v1/app/about")
    fun getAppAbout(): Observable<HttpResult<Any>>

    //常见问题
    @GET("api/v1/app/question")
    fun getAppQuestion(@Query("appkey") appKey: String): Observable<HttpResult<List<FAQBean>>>

    //反馈提交
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * The FeedBackBean is serialized as the JSON request body. The response is typed
     * HttpResult<Any>, so callers can check the wrapper's status but get no typed payload back.
     */
    @POST("api/v1/app/feedback")
    fun feedBackInfo(@Body feedBackBean: FeedBackBean): Observable<HttpResult<Any>>

    //升级
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * The caller sends its current app details as UpgradeSendBean in the JSON body. The server's
     * upgrade information comes back as UpgradeBeans inside HttpResult, and that wrapper is where
     * callers read whether the request succeeded.
     */
    @POST("api/v1/app/upgrade")
    fun appUpgrade(@Body appUpgrade: UpgradeSendBean): Observable<HttpResult<UpgradeBeans>>

    //消息中心
    @GET("api/v1/user/notice")
    fun userGetNotice(
        @Query("userId") userId: String,
        @Query("type") type: String,
        @Query("page") page: String,
        @Query("size") size: String
    ): Observable<HttpResult<List<MessageBean>>>

    //设备套餐列表
    @GET("api/v1/product/package")
    fun getLaundryPackageList(@Query("productId") productId: String): Observable<HttpResult<List<LaundryTypeBean>>>

    //天气信息
    @GET("api/v1/weather/cityName/{city}")
    fun getWeatherInfo(@Path("city") city: String): Observable<HttpResult<Any>>

    //上一次洗衣的信息
    @GET("api/v1/product/lastLaundryTime")
    fun getLastLaundry(@Query("userId") userId: String): Observable<HttpResult<LastLaundryBean>>

    //获取验证码
    @GET("api/v1/user/imageCode")
    fun applyImageCode(): Observable<ImageCodeBean>

    //首页设备列表
    @GET("api/v1/product/list")
    fun getLaundryList(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<LaundryBean>>>

    //未开始设备列表
    @GET("api/v2/product/noStart")
    fun `product$noStart`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<LaundryBean>>>

    //预约设备列表
    @GET("api/v2/product/noPay")
    fun `product$noPay`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<LaundryBean>>>

    //推荐设备列表
    @GET("api/v2/product/recommend")
    fun `product$recommend`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<LaundryBean>>>

    //使用设备列表
    @GET("api/v2/product/use")
    fun `product$use`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<LaundryBean>>>

    //获取首页列表地图状态显示选择
    @GET("api/v1/product/floorCard")
    fun `product$floorCard`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<DevicesPointDto>>>

    //获取首页列表地图选择显示列表
    @GET("api/v1/product/listByFloorCard")
    fun `product$listByFloorCard`(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<LaundryBean>>>

    //充值
    @GET("api/v1/user/recharge")
    fun rechargeOrder(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<OrderRechargeBean>>

    //钱包显示
    @GET("api/v1/user/wallet")
    fun wallet(@Query("userId") userId: String): Observable<HttpResult<Int>>

    //广告配置文件
    @GET("cmsapi/v1/advertising/platformflag/query")
    fun getAdsConfiguration(
        @Query("page") page: String,
        @Query("flag") flag: String
    ): Observable<HttpResult<List<AdsSettingBean>>>

    //广告请求
    @GET("api/v1/ads")
    fun ads(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<AdsDto>>

    //广告追踪
    @GET("api/v1/ads/adsTrack")
    fun adsTrack(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<Any>>

    //广告：o对该设备做标记
    @GET("api/v1/deviceStart")
    fun deviceStart(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<Any>>

    /*************************** 任务 ****************************/

    //任务列表
    @GET("api/v1/task")
    fun getTask(
        @Query("page") page: String,
        @Query("size") size: String,
        @Query("type") type: String,
        @Query("userId") userId: String
    ): Observable<HttpResult<List<TaskBean>>>

    //任务详情
    @GET("api/v1/task/{taskId}")
    fun getTaskDetails(
        @Path("taskId") taskId: String,
        @Query("userId") userId: String
    ): Observable<HttpResult<Any>>

    //任务详情
    @GET("api/v1/task/{id}")
    fun getTaskDetial(
        @Path("id") id: String,
        @Query("userId") userId: String
    ): Observable<HttpResult<TaskBean>>

    //完成任务
    @GET("api/v1/task/finishTask")
    fun getTaskFinish(
        @Query("taskId") taskId: String,
        @Query("userId") userId: String
    ): Observable<HttpResult<Any>>

    //任务图片
    @GET("api/v1/task/image/{taskId}")
    fun getTaskImage(
        @Path("taskId") taskId: String,
        @Query("userId") userId: String
    ): Observable<HttpResult<Any>>

    /*************************** 云币 ****************************/

    //云币支付
    @GET("api/v1/order/nebulaCoins")
    fun nebulaCoinsPay(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<Any>>

    //云币充值记录
    @GET("api/v1/user/{userId}/recharge")
    fun nebulaCoinsRecharge(
        @Path("userId") userId: String,
        @QueryMap map: ArrayMap<String, String>
    ): Observable<HttpResult<List<Recharge>>>

    //云币消费记录
    @GET("api/v1/user/{userId}/purchase")
    fun nebulaCoinsPurchase(
        @Path("userId") userId: String,
        @QueryMap map: ArrayMap<String, String>
    ): Observable<HttpResult<List<Purchase>>>

    //余额充值记录
    @GET("api/v1/user/{userId}/recharge")
    fun replyComment(
        @Path("userId") userId: String,
        @Query("userId") userId_: String
    ): Observable<HttpResult<Any>>
    /*************************** 算力 ****************************/
    //算力详情
    @GET("api/v1/project/{projectId}")
    fun projectDetail(
        @Path("projectId") projectId: String,
        @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<OpenBean>>

    //算力图片
    @GET("api/v1/project/{projectId}/images")
    fun projectImages(@Path("projectId") projectId: String): Observable<HttpResult<List<OpenImages>>>

    //算力项目点赞
    @GET("api/v1/project/{projectId}/goods")
    fun projectGoods(
            @Path("projectId") projectId: String,
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<Any>>

    //算力项目评论点赞
    @GET("api/v1/project/{projectId}/comments/{commentId}/goods")
    fun commentGoods(
            @Path("projectId") projectId: String,
            @Path("commentId") commentId: String,
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<Any>>

    //算力项目评论列表
    @GET("api/v1/project/{projectId}/comments")
    fun comments(
            @Path("projectId") projectId: String,
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<List<OpenCammond>>>

    //评论点赞
    @GET("api/v1/comment/goods")
    fun commentGoods(@Query("commentId") commentId: String, @Query("userId") userId: String): Observable<HttpResult<Any>>

    //评论列表
    @GET("api/v1/comment")
    fun comment(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<FeekDto>>>

    //评论回复列表
    @GET("api/v1/comment")
    fun commentReply(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<FeekDto.ReplysBean>>>

    //删除评论
    @GET("api/v1/comment/delete/{commentId}")
    fun commentDelete(@Path("commentId") commentId: String): Observable<HttpResult<Any>>

    //发表评论
    @Multipart
    @POST("api/v1/comment/editComment")
    fun commentEditComment(
            @PartMap map: ArrayMap<String, RequestBody?>,
            @Part files: MutableList<MultipartBody.Part?>
    ): Observable<HttpResult<Any>>

    //回复评论
    @Headers(
            "Content-Type: application/json",
            "Accept: application/json"
    )
    @POST("api/v1/comment/replyComment")
    fun commentReplyComment(@Body body: RequestBody): Observable<HttpResult<Any>>

    //举报评论
    @Headers(
            "Content-Type: application/json",
            "Accept: application/json"
    )
    /**
     * This works like commentReplyComment: a caller-built RequestBody is sent under the fixed JSON
     * Content-Type, which overrides the body's own media type. The reply is an untyped
     * HttpResult<Any>.
     */
    @POST("api/v1/comment/report")
    fun commentReport(@Body body: RequestBody): Observable<HttpResult<Any>>

    @GET("api/v1/project/{projectId}/experts")
    fun experts(
            @Path("projectId") projectId: String,
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<List<ExpertsBean>>>

    /**
     * commentSend combines a path parameter with a caller-built body: projectId selects the
     * project in the URL, and the RequestBody is sent under the fixed JSON Content-Type.
     */
    @Headers(
            "Content-Type: application/json",
            "Accept: application/json"
    )
    /**
     * Retrofit URL-encodes the projectId value before putting it into the path. A value containing
     * a slash or a space is therefore sent as a single encoded segment and does not change the
     * route.
     */
    @POST("api/v1/project/{projectId}/comment")
    fun commentSend(@Path("projectId") projectId: String, @Body body: RequestBody): Observable<HttpResult<Any>>

    //回复算力项目评论
    @Headers(
            "Content-Type: application/json",
            "Accept: application/json"
    )
    /**
     * This overloads the earlier replyComment(String, String), which calls GET
     * api/v1/user/{userId}/recharge. Kotlin chooses between the two by the second argument's type:
     * a RequestBody selects this POST to the project reply endpoint, and a String selects the GET.
     */
    @POST("api/v1/project/{projectId}/replyComment")
    fun replyComment(@Path("projectId") projectId: String, @Body body: RequestBody): Observable<HttpResult<Any>>

    //项目推荐接口
    @GET("api/v1/project/school/{schoolId}")
    fun recommend(
            @Path("schoolId") schoolId: String,
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<List<OpenBean>>>

    //项目推荐 首页的
    @GET("api/v1/project/recommend")
    fun recommend(@QueryMap map: HashMap<String, String>): Observable<HttpResult<List<OpenBean>>>

    //我的项目
    @GET("api/v1/project/my/{userId}")
    fun myproject(
            @Path("userId") userId: String,
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<List<OpenBean>>>

    //排名统计
    @GET("api/v1/project/ranking/1")
    fun ranking1(
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<List<OpenBean>>>

    //排名统计
    @GET("api/v1/project/ranking/2")
    fun ranking2(
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<List<Ranking>>>

    //创建项目
    @Multipart
    @POST("api/v1/project")
    fun project(
            @PartMap map: ArrayMap<String, RequestBody?>,
            @Part files: MutableList<MultipartBody.Part?>
    ): Observable<HttpResult<Any>>

    //删除算力项目
    @DELETE("api/v1/project/{projectId}")
    fun projectDelete(
            @Path("projectId") projectId: String,
            @QueryMap map: HashMap<String, String>
    ): Observable<HttpResult<Any>>

    /*************************** 区块链 ****************************/
    //区块链充值套餐
    @GET("api/v1/user/rechargePackage")
    fun rechargePackage(@Query("userId") userId: String): Observable<HttpResult<List<RechargePackage>>>

    /*************************** 云新闻 ****************************/
    //云新闻评论
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * This POST overloads the newsComment GET below, which uses the same path. Passing a
     * RequestBody posts a new comment, while passing an ArrayMap fetches the comment list as
     * List<NewPingBean>.
     */
    @POST("api/v1/news/comment")
    fun newsComment(@Body body: RequestBody): Observable<HttpResult<Any>>

    //云新闻点赞
    @GET("api/v1/news/newsGoods")
    fun newsGoods(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<Any>>

    //云新闻个人云链
    @GET("api/v1/news/userNews/{userId}")
    fun newsGoods(
            @Path("userId") userId: String,
            @Query("page") page: String,
            @Query("size") size: String
    ): Observable<HttpResult<List<NewsBean>>>

    //云新闻评论列表
    @GET("api/v1/news/comment")
    fun newsComment(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<NewPingBean>>>

    //云新闻评论点赞
    @GET("api/v1/news/commentGoods")
    fun newsCommentGoods(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<Any>>

    //云新闻列表
    @GET("api/v1/news")
    fun getNews(@QueryMap map: ArrayMap<String, String>): Observable<HttpResult<List<NewsBean>>>

    //云新闻详情
    @GET("api/v1/news/{id}")
    fun getNewsDetail(
        @Path("id") newsId: String,
        @Query("userId") userId: String
    ): Observable<HttpResult<NewsBean>>

    //区块链充值支付，返回支付信息
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * The path has no api/v1 prefix, so it resolves directly under the base URL, beside the
     * versioned routes rather than inside them. PayBean is sent as JSON, and the returned
     * PayBackBean holds the payment data the caller works with afterward.
     */
    @POST("charge/order")
    fun payOrder(@Body body: PayBean): Observable<HttpResult<PayBackBean>>

    //区块链充值支付结果确认
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * Like charge/order, this path sits outside api/v1. Callers send PayResultBean to confirm a
     * payment and receive only an untyped HttpResult<Any>.
     */
    @POST("pay/result")
    fun payOrderResult(@Body body: PayResultBean): Observable<HttpResult<Any>>

    //阿里区块链充值支付结果确认
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * This confirmation goes to a versioned path under api/v1, unlike pay/result, and takes a
     * PayAliResultBean body. Callers can tell success only from the HttpResult wrapper.
     */
    @POST("api/v1/check/result")
    fun payAliOrderResult(@Body body: PayAliResultBean): Observable<HttpResult<Any>>

    /*************************** 广告 ****************************/
    @GET("https://api.ssp.zxrtb.com/myad/udi/uarc")
    fun showAD(
        @Query("s") s: String,
        @Query("pgn") pgn: String,
        @Query("appname") appName: String,
        @Query("appversion") appVersion: String,
        @Query("c2s") c2s: Int,
        @Query("ct") ct: Int,
        @Query("ca") ca: Int,
        @Query("devt") devt: Int,
        @Query("ot") ot: Int,
        @Query("ov") ov: String,
        @Query("bd") bd: String,
        @Query("model") model: String,
        @Query("ua") ua: String,
        @Query("mac") mac: String,
        @Query("imei") imei: String,
        @Query("imei_md5") imei_md5: String,
        @Query("oaid") oaid: String,
        @Query("android_id") android_id: String,
        @Query("w") w: Int,
        @Query("h") h: Int,
        @Query("ppi") ppi: Int,
        @Query("width") width: Int,
        @Query("height") height: Int,
        @Query("v") v: String
    ): Observable<HttpResult<SspAdDto>>
    /**
     * The URL below is absolute, so Retrofit ignores the base URL for this call and sends it to
     * the ad host. The fixed headers mark the serialized BidRequest as JSON.
     */
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * The BidRequest is serialized whole as the JSON body. The response is decoded directly as
     * SspAdDto3, not inside HttpResult, unlike showAD above, which wraps its SspAdDto.
     */
    @POST("https://api.ssp.zxrtb.com/c/zx")
    fun requestAD2(@Body mBidRequest: BidRequest): Observable<SspAdDto3>
}
