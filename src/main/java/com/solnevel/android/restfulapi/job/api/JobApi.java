/*
 * Declares the Retrofit endpoints for the job board: job seekers browse, like and apply to jobs
 * and keep a resume with its LinkedIn link, and employers manage a company profile, job posts and
 * the resumes sent to them. Each annotation holds an absolute URL, which Retrofit uses in place of
 * any base URL. Each call returns an RxJava 1 Observable that sends the request when it is
 * subscribed. Methods typed Response<...> give the caller the status code and headers even for
 * non-2xx replies, while the others report such replies through onError. Bodies use the sibling
 * model classes, or untyped Object where no model exists.
 */
package com.solnevel.android.restfulapi.job.api;

import com.solnevel.android.restfulapi.job.model.BrowsedResumeList;
import com.solnevel.android.restfulapi.job.model.Employer;
import com.solnevel.android.restfulapi.job.model.JobLocation;
import com.solnevel.android.restfulapi.job.model.JobPost;
import com.solnevel.android.restfulapi.job.model.JobSubscriptionConfig;
import com.solnevel.android.restfulapi.job.model.LinkedInAuth;
import com.solnevel.android.restfulapi.job.model.LinkedInAuthUrl;
import com.solnevel.android.restfulapi.job.model.LinkedInParam;
import com.solnevel.android.restfulapi.job.model.Nationality;
import com.solnevel.android.restfulapi.job.model.Resume;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface JobApi {

    /**
     * The id is written into the path as a decimal number. The body is discarded, so the caller
     * judges the outcome from the Response status code.
     */
    @POST("https://job.jobboard.example/api/v1.0/jobs/{id}/apply")
    Observable<Response<Void>> apply(@Path("id") int id);

    /**
     * Success carries no body, and a non-2xx reply arrives as an error rather than as a value.
     */
    @DELETE("https://job.jobboard.example/api/v1.0/employer/jobs/{id}")
    Observable<Void> deleteEmployerJob(@Path("id") int id);

    /**
     * The arguments fill the two path segments in URL order, job first and resume second.
     */
    @DELETE("https://job.jobboard.example/api/v1.0/employer/jobs/{job_id}/resumes/{resume_id}")
    Observable<Void> deleteEmployerResume(@Path("job_id") int jobId, @Path("resume_id") int resumeId);

    @DELETE("https://job.jobboard.example/api/v1.0/resume/linked-in-auth")
    Observable<Void> deleteLinkedInAuth();

    /**
     * The endpoint pages by offset and limit. For example, offset 20 with limit 10 asks for the
     * third page of ten entries.
     */
    @GET("https://job.jobboard.example/api/v1.0/jobs/applied")
    Observable<Response<List<Object>>> getAppliedJobs(@Query("offset") int offset,
                                                      @Query("limit") int limit);

    /**
     * The fixed header is added to every request of this method. The same header is on the three
     * other lookup lists: districts, nationalities and skills.
     */
    @GET("https://job.jobboard.example/api/v1.0/categories")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<List<Object>> getCategories();

    @GET("https://job.jobboard.example/api/v1.0/employer")
    Observable<Employer> getCompanyInfo();

    @GET("https://job.jobboard.example/api/v1.0/districts/current")
    Observable<Object> getCurrentDistrict();

    @GET("https://job.jobboard.example/api/v1.0/districts")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<List<Object>> getDistricts();

    /**
     * adDeviceId is sent as the Accept-Ad header. The Response wrapper exposes the status code
     * alongside the body.
     */
    @GET("https://job.jobboard.example/api/v1.0/employee/homepage")
    Observable<Response<Object>> getEmployeeHomeData(@Header("Accept-Ad") String adDeviceId);

    /**
     * jobs_offset and jobs_limit page the job list returned inside the Employer (its jobs field),
     * not a list of employers.
     */
    @GET("https://job.jobboard.example/api/v1.0/employers/{id}")
    Observable<Employer> getEmployer(@Path("id") int id, @Query("jobs_offset") int offset,
                                     @Query("jobs_limit") int limit);

    @GET("https://job.jobboard.example/api/v1.0/employer/homepage")
    Observable<Object> getEmployerHomepage(@Header("Accept-Ad") String adDeviceId,
                                           @Query("jobs_limit") int limit);

    @GET("https://job.jobboard.example/api/v1.0/employer/jobs/{id}")
    Observable<Object> getEmployerJobDetail(@Path("id") int id);

    /**
     * This call combines the Accept-Ad header with offset/limit paging of the employer's own job
     * posts.
     */
    @GET("https://job.jobboard.example/api/v1.0/employer/jobs")
    Observable<List<Object>> getEmployerJobs(@Header("Accept-Ad") String adDeviceId,
                                             @Query("offset") int offset, @Query("limit") int limit);

    @GET("https://job.jobboard.example/api/v1.0/employer/jobs/{job_id}/resumes/{resume_id}")
    Observable<Resume> getEmployerResumeDetail(@Path("job_id") int jobId,
                                               @Path("resume_id") int resumeId);

    @GET("https://job.jobboard.example/api/v1.0/employer/jobs/{id}/resumes")
    Observable<List<Resume>> getEmployerSeekersList(@Path("id") int id,
                                                    @Query("offset") int offset, @Query("limit") int limit);

    @GET("https://job.jobboard.example/api/v1.0/employee/homepage/hot-employers")
    Observable<List<Employer>> getHotEmployers(@Query("offset") int offset,
                                               @Query("limit") int limit);

    @GET("https://job.jobboard.example/api/v1.0/jobs/{id}")
    Observable<Response<Object>> getJobDetail(@Path("id") int id);

    @GET("https://job.jobboard.example/api/v1.0/employer/locations")
    Observable<List<JobLocation>> getJobLocations(@Query("keyword") String keyword);

    @GET("https://job.jobboard.example/api/v1.0/job-subscription-config")
    Observable<JobSubscriptionConfig> getJobSubscriptionConfig();

    @GET("https://job.jobboard.example/api/v1.0/job-subscription-report")
    Observable<Object> getJobSubscriptionReport();

    @GET("https://job.jobboard.example/api/v1.0/jobs/suggestions")
    Observable<List<Object>> getJobSuggestion(@Query("keyword") String keyword);

    /**
     * Each list is expanded into repeated parameters. For example, districtIds [3, 7] becomes
     * district_ids=3&district_ids=7, and a null list adds nothing. The filters map entries are
     * appended as further parameters. Retrofit throws IllegalArgumentException for a null map or
     * for a null key or value inside it.
     */
    @GET("https://job.jobboard.example/api/v1.0/jobs")
    Observable<List<Object>> getJobs(@Query("offset") int offset, @Query("limit") int limit,
                                     @Query("district_ids") List<Integer> districtIds,
                                     @Query("sub_categories") List<Integer> subCategories,
                                     @QueryMap Map<String, String> filters);

    @GET("https://job.jobboard.example/api/v1.0/resume/linked-in-auth-url")
    Observable<LinkedInAuthUrl> getLinkedInAuthUrl();

    @GET("https://job.jobboard.example/api/v1.0/resume/merging-with-linked-in")
    Observable<Object> getLinkedInMergeResume();

    @GET("https://job.jobboard.example/api/v1.0/employer/promote-memberships")
    Observable<Object> getMembershipBenefit();

    @GET("https://job.jobboard.example/api/v1.0/employer/membership-stat")
    Observable<Object> getMembershipStat();

    @GET("https://job.jobboard.example/api/v1.0/nationalities")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<List<Nationality>> getNationalityList();

    @GET("https://job.jobboard.example/api/v1.0/resume")
    Observable<Resume> getResume();

    @GET("https://job.jobboard.example/api/v1.0/skill-categories")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<List<Object>> getSkills();

    /**
     * This is the PATCH counterpart of postCompanyInfo on the same path. Both serialize the whole
     * Employer and return the Employer from the reply.
     */
    @PATCH("https://job.jobboard.example/api/v1.0/employer")
    Observable<Employer> modifyCompanyInfo(@Body Employer employer);

    /**
     * Taking a job offline yields no body, while onlineEmployerJob and repostJob are wrapped in
     * Response so callers can read the status of a refused request.
     */
    @POST("https://job.jobboard.example/api/v1.0/employer/jobs/{id}/offline")
    Observable<Void> offlineEmployerJob(@Path("id") int id);

    @POST("https://job.jobboard.example/api/v1.0/employer/jobs/{id}/online")
    Observable<Response<Object>> onlineEmployerJob(@Path("id") int id);

    /**
     * This method shares its path with postJobSubscriptionConfig and differs only in using PATCH.
     * Both return the stored config.
     */
    @PATCH("https://job.jobboard.example/api/v1.0/job-subscription-config")
    Observable<JobSubscriptionConfig> patchJobSubscriptionConfig(
            @Body JobSubscriptionConfig config);

    @PATCH("https://job.jobboard.example/api/v1.0/resume")
    Observable<Resume> patchResume(@Body Resume resume);

    /**
     * The body is a BrowsedResumeList that carries a single lastApplyResumeId for the job named in
     * the path.
     */
    @POST("https://job.jobboard.example/api/v1.0/employer/jobs/{id}/browsed-resume-list")
    Observable<Void> postBrowsedResumeList(@Path("id") int id,
                                           @Body BrowsedResumeList list);

    @POST("https://job.jobboard.example/api/v1.0/employer")
    Observable<Employer> postCompanyInfo(@Body Employer employer);

    @POST("https://job.jobboard.example/api/v1.0/employer/job")
    Observable<Object> postJob(@Body JobPost post);

    /**
     * Like and unlike are separate POSTs that return no body. The caller reads the result only
     * from the status code.
     */
    @POST("https://job.jobboard.example/api/v1.0/jobs/{id}/like")
    Observable<Response<Void>> postJobLike(@Path("id") int id);

    /**
     * The request sends no body and expects none, so the whole result of the check is the HTTP
     * status in the Response.
     */
    @GET("https://job.jobboard.example/api/v1.0/employer/job-post-precheck")
    Observable<Response<Void>> postJobPreCheck();

    @POST("https://job.jobboard.example/api/v1.0/job-subscription-config")
    Observable<JobSubscriptionConfig> postJobSubscriptionConfig(
            @Body JobSubscriptionConfig config);

    @POST("https://job.jobboard.example/api/v1.0/jobs/{id}/unlike")
    Observable<Response<Void>> postJobUnlike(@Path("id") int id);

    /**
     * This method sends a LinkedInParam and returns a LinkedInAuth. The link is removed with
     * deleteLinkedInAuth on the same path.
     */
    @POST("https://job.jobboard.example/api/v1.0/resume/linked-in-auth")
    Observable<LinkedInAuth> postLinkedInAuth(@Body LinkedInParam linkedInParam);

    @POST("https://job.jobboard.example/api/v1.0/resume")
    Observable<Resume> postResume(@Body Resume resume);

    @POST("https://job.jobboard.example/api/v1.0/employer/jobs/{id}/repost")
    Observable<Response<Object>> repostJob(@Path("id") int id);

    @POST("https://job.jobboard.example/api/v1.0/resume/start-sync-linked-in")
    Observable<Void> startLinkedInSync();

    @POST("https://job.jobboard.example/api/v1.0/resume/stop-sync-linked-in")
    Observable<Void> stopLinkedInSync();

    /**
     * The call patches the job at the same path that getEmployerJobDetail reads and
     * deleteEmployerJob removes. It uses the same JobPost body type as postJob.
     */
    @PATCH("https://job.jobboard.example/api/v1.0/employer/jobs/{id}")
    Observable<Object> updateJob(@Path("id") int id, @Body JobPost post);
}
