package com.zero.support.common.download;

import java.io.File;

/**
 * What to download: the URL, the file to write (and the offset to resume from), the expected md5
 * and size, and a priority; made with {@link Builder}. Two requests for the same URL and file are
 * equal.
 */
public class DownloadRequest {

    final String url;
    final File file;
    final long offset;
    final String md5;
    final int priority;
    final long size;

    private DownloadRequest(Builder b) {
        url = b.url;
        file = b.file;
        offset = b.offset;
        md5 = b.md5;
        priority = b.priority;
        size = b.size;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadRequest)) {
            return false;
        }
        DownloadRequest other = (DownloadRequest) o;
        return String.valueOf(url).equals(String.valueOf(other.url))
                && String.valueOf(file).equals(String.valueOf(other.file));
    }

    @Override
    public int hashCode() {
        return String.valueOf(url).hashCode() * 31 + String.valueOf(file).hashCode();
    }

    @Override
    public String toString() {
        return "DownloadRequest{" + url + " -> " + file + ", md5=" + md5 + ", size=" + size + '}';
    }

    public static class Builder {
        private String url;
        private File file;
        private long offset;
        private String md5;
        private int priority;
        private long size;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** The file to write; a positive offset resumes a partial file from that byte. */
        public Builder file(File file, long offset) {
            this.file = file;
            this.offset = offset;
            return this;
        }

        /** The md5 (hex) the finished file must have; none skips the check. */
        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        /** Added to the normal thread priority of the download thread. */
        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        /** The expected size in bytes, for progress when the server gives none. */
        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
