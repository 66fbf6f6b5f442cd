/*
 * Builds the user-info request body. An ExternalLoginParamDto carrying the token and app id sits
 * inside a RequestBody, which is set on this parameter object. The DTO builder fills one instance
 * in place and returns that same instance from build.
 */
package com.renvivex.studystation.library.sharedlogin.model;

import com.renvivex.open.sdk.OpenApiParam;

/**
 * The user-info request's JSON body: {"externalLoginParamDto": {"appId": …, "token": …}}.
 */
public class ExternalAppLoginGetUserInfoParam extends OpenApiParam {
    private RequestBody requestBody;

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public static class RequestBody {
        private ExternalLoginParamDto externalLoginParamDto;

        public static Builder builder() {
            return new Builder();
        }

        public ExternalLoginParamDto getExternalLoginParamDto() {
            return externalLoginParamDto;
        }

        public void setExternalLoginParamDto(ExternalLoginParamDto externalLoginParamDto) {
            this.externalLoginParamDto = externalLoginParamDto;
        }

        public static class Builder {
            /**
             * Returns a RequestBody with no DTO; the DTO is added afterwards with
             * setExternalLoginParamDto.
             */
            public RequestBody build() {
                return new RequestBody();
            }
        }
    }

    public static class ExternalLoginParamDto {
        private String token;
        private String appId;

        public static Builder builder() {
            return new Builder();
        }

        public String getToken() {
            return token;
        }

        public String getAppId() {
            return appId;
        }

        public static class Builder {
            /**
             * Each builder owns exactly one DTO: calling build twice returns the same object, and
             * later token or appId calls still change it.
             */
            private final ExternalLoginParamDto dto = new ExternalLoginParamDto();

            public Builder token(String token) {
                dto.token = token;
                return this;
            }

            public Builder appId(String appId) {
                dto.appId = appId;
                return this;
            }

            public ExternalLoginParamDto build() {
                return dto;
            }
        }
    }
}
